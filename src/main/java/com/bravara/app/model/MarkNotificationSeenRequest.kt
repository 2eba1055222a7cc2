/*
 * Request body marking a notification seen; property names match the JSON keys directly.
 */
package com.bravara.app.model

data class MarkNotificationSeenRequest(
    val device_id: String,
    val notification_id: Int
)
