/*
 * This is the envelope around RemoteConfig, and it also carries optional license details.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

/**
 * The two license fields default to null, so responses without them still map.
 */
data class RemoteConfigResponse(
    val status: String,
    @SerializedName("remote_config")
    val remoteConfig: RemoteConfig,
    @SerializedName("license_status")
    val licenseStatus: String? = null,
    @SerializedName("license_last_verified")
    val licenseLastVerified: Long? = null
)
