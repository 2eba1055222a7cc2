/*
 * Wraps config data with a status, and both license fields are nullable and default to null.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class ConfigResponse(
    val status: String,
    val data: ConfigData,
    @SerializedName("license_status") val licenseStatus: String? = null,
    @SerializedName("license_last_verified") val licenseLastVerified: Long? = null
)
