/*
 * This WorkManager job polls for notifications and shows them. doWork runs
 * NotificationPollCoroutine on the IO dispatcher with this worker. postNotifications first checks
 * the Android 13 runtime permission and registers the channel on Android O and later. It then
 * passes the list, channel id, manager and deviceId to ShowNotificationsCoroutine.
 */
package com.bravara.app.service

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import app.notification.NotificationPollCoroutine
import android.os.Build
import android.util.Log
import app.notification.ShowNotificationsCoroutine
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.background.PlatformUtils
import com.bravara.app.model.NotificationItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import androidx.core.content.ContextCompat

class NotificationPollingWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Polls through NotificationPollCoroutine, which reports success, or retry after a failure.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        NotificationPollCoroutine(this@NotificationPollingWorker)
    }

    /**
     * Posts each item in list order and marks it seen for deviceId.
     */
    suspend fun postNotifications(
        notifications: List<NotificationItem>,
        deviceId: String
    ) {
        // Check POST_NOTIFICATIONS permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            )
            // Without the grant on Android 13 and later, the method returns before creating a
            // channel or handing anything to ShowNotificationsCoroutine.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.w("NotificationPolling", "Cannot show notifications: POST_NOTIFICATIONS permission not granted")
                return
            }
        }

        val notificationManager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformUtils.doNothing()
            val channel = PlatformUtils.createNotificationChannel()
            PlatformUtils.describeChannel(channel)
            // Android treats registering an existing channel id as an update, so repeating this on
            // every poll does not create duplicates.
            notificationManager.createNotificationChannel(channel)
        }

        // Devices before Android O have no channels, so an empty id is passed instead.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "bravara_notifications" else ""

        // coroutineScope suspends until every child started inside it completes, so
        // postNotifications does not return while posting is still under way.
        coroutineScope {
            ShowNotificationsCoroutine(this, notifications, this@NotificationPollingWorker, channelId, notificationManager, deviceId)
        }
    }
}
