/*
 * One pulled notification; category_id and app_id are Int here, unlike the String ids in
 * NotificationData.
 */
package com.bravara.app.model

data class NotificationItem(
    val id: Int,
    val type: String,
    val title: String,
    val body: String,
    val data: NotificationData?,
    val category_id: Int?,
    val app_id: Int?,
    val created_at: String
)
