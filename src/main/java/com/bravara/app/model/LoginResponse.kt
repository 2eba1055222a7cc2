/*
 * Parsed login reply where only status is non-null; snake_case keys map to camelCase properties
 * through SerializedName.
 */
package com.bravara.app.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val status: String,
    val message: String?,
    @SerializedName("days_remaining") val daysRemaining: Int?,
    @SerializedName("lifetime") val isLifetime: Boolean?,
    @SerializedName("login_type") val loginType: String?,
    @SerializedName("user_id") val userId: Int?,
    val username: String?
)
