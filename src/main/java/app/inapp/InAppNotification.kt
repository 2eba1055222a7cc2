/*
 * Holds one cached in-app notification, keeping its creation time both as the received text and as
 * parsed epoch milliseconds.
 */
package app.inapp

data class InAppNotification(
    val id: Int,
    val type: String,
    val title: String,
    val body: String,
    val appId: Int?,
    val categoryId: Int?,
    val iconUrl: String?,         // icon URL from NotificationData
    val createdAt: String,        // ISO format
    val createdAtEpoch: Long,    // Pre-parsed epoch time
    val cleared: Boolean
) {
    companion object {
        /**
         * Returns a copy with cleared set to true and leaves the passed instance unchanged.
         */
        fun markCleared(notification: InAppNotification): InAppNotification {
            return notification.copy(cleared = true)
        }
    }
}
