package com.bravara.app.service

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.text.HtmlCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.background.PlatformUtils
import com.bravara.app.R
import com.bravara.app.model.Notification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import ui.base.PermissionUtils

class NotificationPollingWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Both branches report success, so WorkManager never retries a poll, whatever the count.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ctx = applicationContext
        val shown = PlatformUtils.collectAndPost(ctx)

        if (shown > 0) {
            Result.success()
        } else {
            Result.success()
        }
    }

    /**
     * Posts each item in list order; lastSeenIdMs isn't read here.
     */
    suspend fun postNotifications(
        notibar: List<Notification>,
        lastSeenIdMs: String
    ) {
        // Check POST_NOTIFICATIONS permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = PermissionUtils.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            )
            // Without the runtime grant notify would post nothing, so the whole batch is skipped
            // with a log line.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.w("NotificationPolling", "Cannot show notifications: POST_NOTIFICATIONS permission not granted")
                return
            }
        }

        val nm = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel for Android O+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformUtils.doNothing()
            val channel = PlatformUtils.getNotificationChannel()
            PlatformUtils.describeChannel(channel)
            // Creating a channel that already exists doesn't duplicate it, so this can run on
            // every poll.
            nm.createNotificationChannel(channel)
        }

        // Before Android O channels don't exist and the builder ignores the id, so an empty string
        // is passed.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "bravara_notifications" else ""

        coroutineScope {
            notibar.forEach { n ->
                // Remove HTML for notification shade
                val plain = HtmlCompat.fromHtml(n.description ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)

                val builder = NotificationCompat.Builder(
                    applicationContext,
                    channelId
                )

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val icon = IconCompat.createWithBitmap(
                        BitmapFactory.decodeResource(applicationContext.resources, R.drawable.app_logo)
                    )
                    builder.setLargeIcon(icon.bitmap)
                } else {
                    builder.setLargeIcon(
                        BitmapFactory.decodeResource(applicationContext.resources, R.drawable.app_logo)
                    )
                }

                builder
                    .setSmallIcon(R.drawable.ic_not)
                    .setContentTitle(n.title)
                    .setContentText(n.shortDescription)
                    .setColor(applicationContext.getColor(R.color.accent_blue))
                    .setWhen(java.lang.Long.parseLong(n.idMs))
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setStyle(
                        NotificationCompat.BigTextStyle().bigText(plain)
                    )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    builder.setStyle(
                        NotificationCompat.BigTextStyle().bigText(plain)
                    )
                } else {
                    builder.setStyle(
                        NotificationCompat.BigTextStyle().bigText(plain)
                    )
                }

                val notification = builder.build()
                // Millisecond ids exceed Int range, so the parsed id is truncated to an Int notification id
                nm.notify(java.lang.Long.parseLong(n.idMs).toInt(), notification)
            }
        }
    }
}
