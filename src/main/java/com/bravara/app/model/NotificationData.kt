/*
 * Optional payload of a notification; every field is a nullable String, ids and version included.
 */
package com.bravara.app.model

data class NotificationData(
    val type: String?,
    val app_id: String?,
    val category_id: String?,
    val app_name: String?,
    val icon_url: String?,
    val version: String?,
    val changelog_title: String?,
    val changelog_description: String?
)
