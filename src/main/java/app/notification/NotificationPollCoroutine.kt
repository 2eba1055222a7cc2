/*
 * Runs one polling pass for the background worker and turns its outcome into a WorkManager result.
 * It resolves a stable device id and sends a heartbeat when a login method is stored. It then
 * checks the remote config before pulling pending notifications for that id. Pulled items are
 * cached for in-app display when that is enabled, and are handed to the worker to post as system
 * notifications except on large screens. A heartbeat failure is tolerated, while any other
 * exception ends the pass with retry.
 */
package app.notification

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import api.ApiClientProvider
import com.bravara.app.model.DeviceHeartbeatRequest
import com.bravara.app.service.NotificationPollingWorker
import app.inapp.InAppNotificationStore
import app.license.ConfigStore
import app.license.DeviceUtils
import java.util.UUID

private const val TAG = "NotificationPolling"

suspend fun NotificationPollCoroutine(
    worker: NotificationPollingWorker,
): ListenableWorker.Result {
    return try {
        val prefs = worker.applicationContext
            .getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)

        val context = worker.applicationContext
        val prefsDevice = context.getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
        // A missing or blank stored id is replaced by a new random one
        val deviceId = prefsDevice.getString("device_id", null)?.takeUnless { it.isBlank() } ?: UUID.randomUUID().toString().also {
            prefsDevice.edit().putString("device_id", it).apply()
        }

        val loginType = prefs.getString("login_type", null)
        var heartbeatSuccess = false
        if (!loginType.isNullOrBlank()) {
            // contains() tells an absent id apart from a stored 0, and the argument below sends
            // any value at or below 0 as null, so a stored 0 and no entry look the same in the
            // request.
            val userId = if (prefs.contains("manual_user_id")) prefs.getInt("manual_user_id", 0) else null
            val username = prefs.getString("username", null)
            val heartbeat = DeviceHeartbeatRequest(
                deviceId,
                loginType,
                if (userId != null && userId > 0) userId else null,
                username,
                null
            )
            // The heartbeat has its own catch, so a network error here does not stop the pull
            // below; its outcome is only logged.
            try {
                ApiClientProvider.authApi().heartbeat(heartbeat)
                heartbeatSuccess = true
                Log.d(TAG, "Heartbeat sent successfully for device_id: $deviceId, login_method: $loginType")
            } catch (e: Exception) {
                Log.w(TAG, "Heartbeat failed", e)
            }
        } else {
            Log.d(TAG, "Skipping heartbeat - no login method")
        }

        val remoteConfig = ConfigStore.loadRemoteConfig(context)
        // Only an exact value of 1 enables polling; 0 or any other value ends the pass with
        // success, not retry.
        val notificationsEnabled = remoteConfig.notificationsEnabled == 1
        Log.d(TAG, "Remote config notifications enabled: $notificationsEnabled")
        if (!notificationsEnabled) {
            Log.d(TAG, "Notifications disabled by remote config")
            return ListenableWorker.Result.success()
        }

        Log.d(TAG, "Pulling notifications for device: $deviceId (heartbeat success: $heartbeatSuccess)")
        // Errors from the pull escape to the outer catch and turn the whole pass into a retry.
        val response = ApiClientProvider.authApi().pullNotifications(deviceId, null)
        Log.d(TAG, "Pull response status: ${response.status}, notification count: ${response.notifications.size}")
        if (response.status == "ok" && response.notifications.isNotEmpty()) {
            Log.d(TAG, "Received ${response.notifications.size} notifications from server")

            val inAppEnabled = InAppNotificationStore.isEnabled(context)
            Log.d(TAG, "In-app notifications enabled: $inAppEnabled")
            if (inAppEnabled) {
                InAppNotificationStore.saveNotifications(context, response.notifications)
                // The reload only feeds the count in the log below.
                val cached = InAppNotificationStore.loadNotifications(context)
                Log.d(TAG, "Cached notifications count: ${cached.size}")
            } else {
                Log.d(TAG, "Skipping cache - notifications not enabled yet (pulled ${response.notifications.size} to mark delivered)")
            }

            // On a large screen nothing is passed to the worker for posting, though the items may
            // already have been cached above.
            if (DeviceUtils.isLargeScreen(context)) {
                Log.d(TAG, "Skipping OS notifications (TV device)")
            } else {
                Log.d(TAG, "Showing OS notifications (not TV)")
                worker.postNotifications(response.notifications, deviceId)
            }
        } else {
            Log.d(TAG, "No notifications to process (status=${response.status}, count=${response.notifications.size})")
        }

        Log.d(TAG, "Worker completed successfully")
        ListenableWorker.Result.success()
    } catch (e: Exception) {
        Log.e(TAG, "Polling failed", e)
        ListenableWorker.Result.retry()
    }
}
