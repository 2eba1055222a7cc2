/*
 * Shows one notification with a large icon fetched from a URL, then reports it to the server as
 * seen. Coil loads the image through the worker's application context. The notification is posted
 * with or without the icon. The seen report runs afterwards in its own try, so a failure there is
 * only logged.
 */
package app.notification

import android.app.NotificationManager
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.core.app.NotificationCompat
import api.ApiClientProvider
import coil.Coil
import coil.request.ImageRequest
import com.bravara.app.model.MarkNotificationSeenRequest
import com.bravara.app.model.NotificationItem
import com.bravara.app.service.NotificationPollingWorker

suspend fun MarkSeenIconCoroutine(
    worker: NotificationPollingWorker,
    iconUrl: String,
    notificationBuilder: NotificationCompat.Builder,
    notificationManager: NotificationManager,
    notification: NotificationItem,
    deviceId: String,
) {
    try {
        val loader = Coil.imageLoader(worker.applicationContext)
        val request = ImageRequest.Builder(worker.applicationContext)
            .data(iconUrl)
            .build()
        val result = loader.execute(request)
        val drawable = result.drawable
        // Only a BitmapDrawable gives a bitmap here; a null or other drawable leaves the builder
        // without a large icon.
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            notificationBuilder.setLargeIcon(bitmap)
        }
        notificationManager.notify(notification.id, notificationBuilder.build())
    } catch (e: Exception) {
        Log.w("NotificationPolling", "Failed to load notification icon", e)
        // Posting in the catch keeps a failed icon load from dropping the notification, which then
        // shows only the small icon.
        notificationManager.notify(notification.id, notificationBuilder.build())
    }
    try {
        ApiClientProvider.authApi().markNotificationSeen(MarkNotificationSeenRequest(deviceId, notification.id))
    } catch (e: Exception) {
        Log.w("NotificationPolling", "Failed to mark notification as seen", e)
    }
}
