/*
 * Holds store name, panel name and login type, mapped by Gson from snake_case JSON keys.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("store_name") val storeName: String,
    @SerializedName("panel_name") val panelName: String,
    @SerializedName("login_type") val loginType: String
)
