/*
 * Result of pulling notifications: a status and the list of NotificationItem entries.
 */
package com.bravara.app.model

data class NotificationPullResponse(
    val status: String,
    val notifications: List<NotificationItem>
)
