package com.bravara.app

import android.app.Application
import android.app.NotificationManager
import android.os.Build
import app.background.HeaderInterceptor
import app.background.PlatformUtils
import coil.ImageLoader
import coil.ImageLoaderFactory
import okhttp3.OkHttpClient

/**
 * Application class: creates the notification channel and gives Coil its default image loader,
 * whose OkHttp client sends browser-like image headers (HeaderInterceptor). WorkManager is
 * started by the manifest's startup provider.
 */
class BravaRaApp : Application(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from Android 8.0 (API 26); below that none is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = PlatformUtils.createNotificationChannel()
            PlatformUtils.describeChannel(channel)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * Coil uses this for its singleton loader, so every image request goes through both header
     * interceptors.
     */
    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .okHttpClient {
                // Interceptors run in the order added: kind 0 before kind 1.
                OkHttpClient.Builder()
                    .addInterceptor(HeaderInterceptor(0))
                    .addInterceptor(HeaderInterceptor(1))
                    .build()
            }
            .build()
}
