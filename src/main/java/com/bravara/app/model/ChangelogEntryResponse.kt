/*
 * Holds one changelog item read by Gson from JSON.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

/**
 * Dates stay raw strings, and snake_case JSON keys map through SerializedName.
 */
data class ChangelogEntryResponse(
    val id: Int,
    val title: String,
    val description: String,
    @SerializedName("show_days") val showDays: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("expires_at") val expiresAt: String
)
