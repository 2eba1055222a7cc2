/*
 * Carries a device id plus optional login details, and every field except device_id defaults to
 * null.
 */
package com.bravara.app.model

data class DeviceHeartbeatRequest(
    val device_id: String,
    val login_method: String? = null,
    val manual_user_id: Int? = null,
    val dns_identifier: String? = null,
    val pin_identifier: String? = null
)
