/*
 * PIN login body; Gson writes deviceId under the key device_id.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class PinLoginRequest(
    val pin: String,
    @SerializedName("device_id") val deviceId: String
)
