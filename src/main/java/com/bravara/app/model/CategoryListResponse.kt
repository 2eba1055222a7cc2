/*
 * Pairs a status string with the list of returned categories.
 */
package com.bravara.app.model

data class CategoryListResponse(
    val status: String,
    val categories: List<CategoryResponse>
)
