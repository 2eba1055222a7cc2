/*
 * Reply to marking a notification seen: a status plus an optional message.
 */
package com.bravara.app.model

data class MarkNotificationSeenResponse(
    val status: String,
    val message: String?
)
