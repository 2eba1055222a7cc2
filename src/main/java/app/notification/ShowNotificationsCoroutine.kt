/*
 * Turns each pulled notification into a system notification whose tap opens MainActivity with
 * extras from the item's data. Title and text come from the data or fall back to the item's own
 * fields. Items with an icon URL are handed to MarkSeenIconCoroutine in the given scope and finish
 * later. The rest are posted and reported as seen inline, in list order.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import api.ApiClientProvider
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.model.MarkNotificationSeenRequest
import com.bravara.app.model.NotificationItem
import com.bravara.app.service.NotificationPollingWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun ShowNotificationsCoroutine(
    scope: CoroutineScope,
    notifications: List<NotificationItem>,
    worker: NotificationPollingWorker,
    channelId: String,
    notificationManager: NotificationManager,
    deviceId: String,
) {
    for (notification in notifications) {
        val intent = Intent(worker.applicationContext, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from the application context, and
            // CLEAR_TASK makes the tap open MainActivity in a fresh task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            notification.data?.let { data ->
                putExtra("notification_type", data.type)
                data.app_id?.let { putExtra("app_id", it) }
                data.category_id?.let { putExtra("category_id", it) }
            }
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // notification.id is the request code, so each notification gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when the same id arrives again.
        val pendingIntent = PendingIntent.getActivity(worker.applicationContext, notification.id, intent, flags)

        val appName = notification.data?.app_name ?: notification.title
        // For example, a data.type of "app_updated" shows the localized update string and ignores
        // body; null data or any other type shows body.
        val message = when (notification.data?.type) {
            "app_added" -> worker.applicationContext.getString(R.string.notification_new_app_available)
            "app_updated" -> worker.applicationContext.getString(R.string.notification_update_available)
            else -> notification.body
        }

        // A new builder is created for each item, so the launched job can set its icon without
        // touching other items.
        val notificationBuilder = NotificationCompat.Builder(worker.applicationContext, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(appName)
            .setContentText(message)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        val iconUrl = notification.data?.icon_url
        if (!iconUrl.isNullOrBlank()) {
            // The icon is loaded off this loop; that job posts the notification and marks it seen
            scope.launch(Dispatchers.IO) {
                MarkSeenIconCoroutine(worker, iconUrl, notificationBuilder, notificationManager, notification, deviceId)
            }
        } else {
            // Posting with an id that is already on screen replaces that notification. The seen
            // report follows, and its failure is logged without stopping the loop.
            notificationManager.notify(notification.id, notificationBuilder.build())
            try {
                ApiClientProvider.authApi().markNotificationSeen(MarkNotificationSeenRequest(deviceId, notification.id))
            } catch (e: Exception) {
                Log.w("NotificationPolling", "Failed to mark notification as seen", e)
            }
        }
    }
}
