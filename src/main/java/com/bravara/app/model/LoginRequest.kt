/*
 * Login credentials plus device id, with deviceId serialized by Gson under the key device_id.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    val username: String,
    val password: String,
    @SerializedName("device_id") val deviceId: String
)
