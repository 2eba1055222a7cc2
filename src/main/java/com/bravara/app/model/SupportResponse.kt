/*
 * This holds the support contact links, and each one is nullable when the server omits it.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class SupportResponse(
    @SerializedName("qr_link")
    val qrLink: String?,
    @SerializedName("telegram")
    val telegram: String?,
    @SerializedName("discord")
    val discord: String?
)
