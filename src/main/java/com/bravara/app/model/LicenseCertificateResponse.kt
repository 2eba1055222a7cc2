/*
 * Carries a license certificate with its signature and its issue and expiry times as Long values.
 * The license status fields are nullable and default to null.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class LicenseCertificateResponse(
    val status: String,
    val certificate: String,
    val signature: String,
    @SerializedName("expires_at") val expiresAt: Long,
    @SerializedName("issued_at") val issuedAt: Long,
    @SerializedName("license_status") val licenseStatus: String? = null,
    @SerializedName("license_last_verified") val licenseLastVerified: Long? = null
)
