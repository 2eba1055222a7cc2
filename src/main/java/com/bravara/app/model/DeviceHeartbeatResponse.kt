/*
 * Holds a heartbeat reply's status and a message that may be null.
 */
package com.bravara.app.model

data class DeviceHeartbeatResponse(
    val status: String,
    val message: String?
)
