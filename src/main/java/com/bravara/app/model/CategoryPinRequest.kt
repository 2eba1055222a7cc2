/*
 * Pairs a category id with a PIN, sent as category_id and pin.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class CategoryPinRequest(
    @SerializedName("category_id")
    val categoryId: String,
    val pin: String
)
