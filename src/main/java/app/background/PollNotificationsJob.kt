/*
 * Pulls pending notifications for this device from the server, caches them for in-app display when
 * that store is enabled, and posts each one as an Android system notification before reporting it
 * seen. run reads or creates the device ID in shared preferences, calls pullNotifications, and
 * stops after caching on TV devices. Otherwise it launches a Main-thread coroutine in the caller's
 * scope. That coroutine checks permission, registers the channel, and builds one notification per
 * item, fetching an icon through Coil first when a URL is present. Seen reports go out from the
 * activity's lifecycleScope on the IO dispatcher.
 */
package app.background

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import api.ApiClientProvider
import app.inapp.InAppNotificationStore
import app.license.DeviceUtils
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.model.MarkNotificationSeenRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The activity serves as the Context for preferences and system services, as the target that asks
 * for notification permission, and as the lifecycle owner whose scope runs icon downloads and seen
 * reports.
 */
class PollNotificationsJob(private val activity: MainActivity) {
    /**
     * Returns once the pull has finished and the posting coroutine has been launched. Posting and
     * seen reports carry on afterwards in scope and in the activity's lifecycleScope, so the
     * caller cannot wait for them through this call.
     */
    suspend fun run(scope: CoroutineScope) {
                try {
                    // The same preferences file and key are read by SendHeartbeatJob, so whichever
                    // job runs first creates the ID that both then send.
                    val deviceId = activity.getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                        .let { prefs ->
                            val id = prefs.getString("device_id", null)
                            // A stored blank value such as "" or "  " counts as missing, so it is
                            // replaced by a fresh UUID and written back.
                            if (id == null || id.isBlank()) {
                                UUID.randomUUID().toString().also { newId ->
                                    prefs.edit().putString("device_id", newId).apply()
                                }
                            } else {
                                id
                            }
                        }
                    Log.d("MainActivity", "Pulling notifications for device: $deviceId")
                    // A network or parsing failure here, or a failure while reading preferences
                    // above, ends in the outer catch at the bottom, so a failed pull is only
                    // logged.
                    val response = ApiClientProvider.authApi().pullNotifications(deviceId, null)
                    Log.d("MainActivity", "Pull response status: ${response.status}, notification count: ${response.notifications.size}")
                    // Both checks must pass. A status other than "ok", or an empty list, falls
                    // through to the log in the else branch.
                    if (response.status == "ok" && response.notifications.isNotEmpty()) {
                        Log.d("MainActivity", "Received ${response.notifications.size} notifications from server")
                        
                        // Only cache notifications if in-app notifications are already enabled
                        // If not enabled yet, we still pull them (to mark as delivered) but don't cache them
                        val inAppEnabled = InAppNotificationStore.isEnabled(activity)
                        Log.d("MainActivity", "In-app notifications enabled: $inAppEnabled")
                        
                        if (inAppEnabled) {
                            // Store notifications for in-app display (cache them)
                            InAppNotificationStore.saveNotifications(activity, response.notifications)
                            // This counts whatever loadNotifications returns after the save, which
                            // is the stored total rather than the number just pulled.
                            val cachedCount = InAppNotificationStore.loadNotifications(activity).size
                            Log.d("MainActivity", "Cached notifications count: $cachedCount")
                        } else {
                            Log.d("MainActivity", "Skipping cache - notifications not enabled yet (pulled ${response.notifications.size} to mark delivered)")
                        }
                        
                        // Skip OS notifications on TV devices
                        if (DeviceUtils.isTelevision(activity)) {
                            Log.d("MainActivity", "Skipping OS notifications (TV device)")
                            // Leaves run entirely, so on a TV nothing is posted and this job sends
                            // no seen report, although the cache step above has already run.
                            return
                        }
                        
                        // Show OS notifications
                        scope.launch(Dispatchers.Main) {
                            // Check notification permission (Android 13+)
                            val canShowNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // POST_NOTIFICATIONS is a runtime permission only from Android 13.
                                // Earlier versions take the else branch and are treated as
                                // allowed.
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == 
                                PackageManager.PERMISSION_GRANTED
                            } else {
                                true
                            }
                            
                            // When the permission is missing, the activity is asked to request it
                            // and this whole batch is dropped: nothing is posted and nothing is
                            // marked seen.
                            if (!canShowNotification) {
                                Log.w("MainActivity", "Cannot show notifications: POST_NOTIFICATIONS permission not granted")
                                activity.requestNotificationPermission()
                                return@launch
                            }
                            
                            val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            
                            // Create notification channel (required for Android 8.0+)
                            val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Channels exist only from Android 8.0. Registering the same ID on
                                // every poll leaves the existing channel in place, so the call can
                                // repeat.
                                val channelName = "BravaRa Notifications"
                                val channelDescription = "Notifications from BravaRa"
                                val importance = NotificationManager.IMPORTANCE_DEFAULT
                                val channel = NotificationChannel("bravara_notifications", channelName, importance).apply {
                                    description = channelDescription
                                }
                                // Before Android 8.0 the empty channel ID is passed to
                                // NotificationCompat.Builder, which ignores channels on those
                                // versions.
                                notificationManager.createNotificationChannel(channel)
                                "bravara_notifications"
                            } else {
                                ""
                            }
                            
                            // Each notification is handled on its own, with its own intent,
                            // builder and seen report. A failure to load one icon does not stop
                            // the others.
                            response.notifications.forEachIndexed { _, notification ->
                                // Create intent for notification click
                                val intent = Intent(activity, MainActivity::class.java).apply {
                                    // Tapping the notification clears the app's existing task and
                                    // starts MainActivity fresh with the extras below.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    // Extras are added only when data is present. app_id and
                                    // category_id are each added only when non-null, so the
                                    // activity must handle their absence.
                                    notification.data?.let { data ->
                                        putExtra("notification_type", data.type)
                                        data.app_id?.let { putExtra("app_id", it) }
                                        data.category_id?.let { putExtra("category_id", it) }
                                    }
                                }
                                
                                // Using notification.id as the request code gives each
                                // notification its own PendingIntent, so FLAG_UPDATE_CURRENT
                                // cannot overwrite another notification's extras. FLAG_IMMUTABLE
                                // satisfies Android 12's requirement to declare mutability.
                                val pendingIntent = PendingIntent.getActivity(
                                    activity,
                                    notification.id,
                                    intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                )
                                
                                // Extract app name from data or use notification title
                                val appName = notification.data?.app_name ?: notification.title
                                
                                // Format notification text based on type
                                val notificationText = when (notification.data?.type) {
                                    "app_updated" -> activity.getString(R.string.notification_update_available)
                                    "app_added" -> activity.getString(R.string.notification_new_app_available)
                                    else -> notification.body
                                }
                                
                                // The title falls back to the notification title when data or
                                // app_name is null. For the type "app_updated" the text comes from
                                // a string resource instead of body, and a null type uses body.
                                val notificationBuilder = NotificationCompat.Builder(activity, channelId).apply {
                                    setSmallIcon(R.mipmap.ic_launcher)
                                    setContentTitle(appName)
                                    setContentText(notificationText)
                                    setAutoCancel(true)
                                    // On Android 8.0 and later the channel's IMPORTANCE_DEFAULT
                                    // governs how the notification appears. This priority takes
                                    // effect only on older versions.
                                    setPriority(NotificationCompat.PRIORITY_HIGH)
                                    setContentIntent(pendingIntent)
                                }
                                
                                // Load app icon if available
                                notification.data?.icon_url?.let { iconUrl ->
                                    if (iconUrl.isNotBlank()) {
                                        // The icon is fetched on the activity's lifecycle scope,
                                        // so the notification is posted only after the download
                                        // ends. If that scope is cancelled first, this
                                        // notification never appears.
                                        activity.lifecycleScope.launch(Dispatchers.IO) {
                                            // Covers building the request, the download and the
                                            // decode. Any exception still leads to a post without
                                            // an icon, so the notification is not lost to a bad
                                            // URL.
                                            try {
                                                val loader = Coil.imageLoader(activity)
                                                val request = ImageRequest.Builder(activity)
                                                    .data(iconUrl)
                                                    .build()
                                                // execute suspends until the request finishes. Coil
                                                // usually reports a failed load as an error result
                                                // rather than an exception, so the non-bitmap branch
                                                // below also covers failures.
                                                val result = loader.execute(request)
                                                val drawable = result.drawable
                                                
                                                // setLargeIcon needs a Bitmap, which only a
                                                // BitmapDrawable provides here. A null drawable or
                                                // any other drawable type is posted without a large
                                                // icon.
                                                if (drawable is BitmapDrawable) {
                                                    // Runs as a child of the IO coroutine but on the
                                                    // main thread, the same thread the builder was
                                                    // created on.
                                                    launch(Dispatchers.Main) {
                                                        notificationBuilder.setLargeIcon(drawable.bitmap)
                                                        notificationManager.notify(notification.id, notificationBuilder.build())
                                                    }
                                                } else {
                                                    launch(Dispatchers.Main) {
                                                        notificationManager.notify(notification.id, notificationBuilder.build())
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                Log.w("MainActivity", "Failed to load notification icon", e)
                                                // Post without the icon
                                                launch(Dispatchers.Main) {
                                                    notificationManager.notify(notification.id, notificationBuilder.build())
                                                }
                                            }
                                            // Marked seen once the fetch has ended and the post is on its way
                                            try {
                                                // Runs right after the Main child has been launched,
                                                // so this request can start before notify has
                                                // actually run. A failure is logged and not retried.
                                                ApiClientProvider.authApi().markNotificationSeen(MarkNotificationSeenRequest(deviceId, notification.id))
                                            } catch (e: Exception) {
                                                Log.w("MainActivity", "Failed to mark notification as seen", e)
                                            }
                                        }
                                    } else {
                                        // No icon URL, send notification right away
                                        notificationManager.notify(notification.id, notificationBuilder.build())
                                        
                                        // Mark as seen after showing notification
                                        activity.lifecycleScope.launch(Dispatchers.IO) {
                                            // Reached when icon_url is present but blank. The
                                            // notification has already been posted synchronously
                                            // from the Main coroutine, and only the seen report
                                            // moves to IO.
                                            try {
                                                ApiClientProvider.authApi().markNotificationSeen(
                                                    MarkNotificationSeenRequest(
                                                        device_id = deviceId,
                                                        notification_id = notification.id
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                Log.w("MainActivity", "Failed to mark notification as seen", e)
                                            }
                                        }
                                    }
                                } ?: run {
                                    // No icon URL, send notification right away
                                    notificationManager.notify(notification.id, notificationBuilder.build())
                                    
                                    // Mark as seen after showing notification
                                    activity.lifecycleScope.launch(Dispatchers.IO) {
                                        // The let block always yields the Job from launch, so this
                                        // branch runs only when data or icon_url is null, never
                                        // after a let branch has already posted.
                                        try {
                                            ApiClientProvider.authApi().markNotificationSeen(
                                                MarkNotificationSeenRequest(
                                                    device_id = deviceId,
                                                    notification_id = notification.id
                                                )
                                            )
                                        } catch (e: Exception) {
                                            Log.w("MainActivity", "Failed to mark notification as seen", e)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Also reached when status is "ok" but the list is empty. Nothing is
                        // cached or posted in that case.
                        Log.d("MainActivity", "No notifications to process (status=${response.status}, count=${response.notifications.size})")
                    }
                } catch (e: Exception) {
                    // Catches only failures raised before run returns. Code inside the launched
                    // coroutines runs later and is not covered by this try.
                    Log.w("MainActivity", "Polling failed", e)
                }
    }
}
