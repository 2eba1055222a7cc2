/*
 * Gson maps the server's remote settings payload onto these fields through the JSON keys given in
 * the annotations.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

/**
 * The three flag fields are Int rather than Boolean, so callers compare against numbers instead of
 * true or false.
 */
data class RemoteConfig(
    @SerializedName("downloads_enabled")
    val downloadsEnabled: Int,
    @SerializedName("downloads_disabled_message")
    val downloadsDisabledMessage: String?,
    @SerializedName("notifications_enabled")
    val notificationsEnabled: Int,
    @SerializedName("changelogs_enabled")
    val changelogsEnabled: Int,
    val version: Int,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("ttl_seconds")
    val ttlSeconds: Int
)
