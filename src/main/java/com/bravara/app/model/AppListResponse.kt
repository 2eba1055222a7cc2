/*
 * Pairs a status string with a list of AppResponse entries.
 */
package com.bravara.app.model

data class AppListResponse(
    val status: String,
    val apps: List<AppResponse>
)
