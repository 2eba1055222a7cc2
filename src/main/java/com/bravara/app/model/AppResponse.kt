/*
 * Describes one app entry parsed from JSON by Gson. @SerializedName maps snake_case keys such as
 * download_url onto the Kotlin property names.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

/**
 * Status flags are Ints rather than Booleans. When built in Kotlin without them, they default to
 * 0, except downloadsEnabled, which defaults to 1.
 */
data class AppResponse(
    val id: String,
    val name: String,
    val description: String?,
    val version: String?,
    @SerializedName("icon_url") val icon: String?,
    @SerializedName("preview1_url") val preview1: String?,
    @SerializedName("preview2_url") val preview2: String?,
    @SerializedName("preview3_url") val preview3: String?,
    @SerializedName("download_url") val apkUrl: String?,

    @SerializedName("is_featured") val isFeatured: Int? = 0,
    @SerializedName("is_new") val isNew: Int? = 0,
    @SerializedName("is_updated") val isUpdated: Int? = 0,
    @SerializedName("is_coming_soon") val isComingSoon: Int? = 0,

    // Changelog fields
    @SerializedName("has_active_update") val hasActiveUpdate: Int? = 0,
    @SerializedName("latest_changelog") val latestChangelog: ChangelogEntry? = null,
    @SerializedName("update_expires_at") val updateExpiresAt: String? = null,

    // Download control fields
    @SerializedName("downloads_enabled") val downloadsEnabled: Int? = 1,
    @SerializedName("downloads_disabled_message") val downloadsDisabledMessage: String? = null
)
