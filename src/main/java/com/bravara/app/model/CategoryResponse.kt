/*
 * One category. pinProtected must be present, while visible defaults to 1 when omitted in Kotlin.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class CategoryResponse(
    val id: String,
    val name: String,
    val subtitle: String?,
    @SerializedName("pin_protected") val pinProtected: Int,
    val visible: Int? = 1
)
