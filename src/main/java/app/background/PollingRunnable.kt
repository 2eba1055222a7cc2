/*
 * Runs three self-rescheduling periodic tasks for MainActivity, chosen by mode. Mode 0 polls
 * DownloadManager every second for the activity's current download. It opens the finished file or
 * shows a failure toast, and it resets the activity's downloadId, pendingDownloadFile and
 * pendingDownloadItem. Mode 1 runs the heartbeat and notification poll on the IO dispatcher every
 * 60 s. Any other mode checks hourly whether the last license verification is older than
 * LicenseVerifier.CHECK_INTERVAL_MS and starts a verification if so. State is shared through the
 * activity's fields and handlers.
 */
package app.background

import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.license.LicenseVerifier
import com.bravara.app.MainActivity
import com.bravara.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Periodic tasks posted on the handlers of [MainActivity].
 */
class PollingRunnable(val activity: MainActivity, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val handler = activity.downloadHandler
                // A downloadId of -1 means there is nothing to poll. Returning here also stops the
                // loop, because the task is not posted again.
                if (activity.downloadId == -1L) return

                val pollRunnable = activity.downloadPollRunnable
                if (activity.downloadId != -1L) {
                    val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val cursor = downloadManager.query(
                        DownloadManager.Query().setFilterById(activity.downloadId)
                    )
                    // An empty cursor, for example after the download entry has been removed, just
                    // closes and keeps polling.
                    if (cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        val status = cursor.getInt(statusIndex)

                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                cursor.close()
                                handler.removeCallbacks(pollRunnable)
                                val pendingFile = activity.pendingDownloadFile
                                if (pendingFile != null) {
                                    // Opens the file after 500 ms through FileOpener with mode 0.
                                    Handler(Looper.getMainLooper()).postDelayed(FileOpener(pendingFile, activity, 0), 500)
                                }
                                // Reset to -1 here, so the reschedule at the end of this run
                                // returns at the first check on the next tick.
                                activity.downloadId = -1L
                                activity.pendingDownloadFile = null
                                activity.pendingDownloadItem = null
                            }
                            DownloadManager.STATUS_FAILED -> {
                                cursor.close()
                                handler.removeCallbacks(pollRunnable)
                                // download_failed is formatted with an empty string as its
                                // argument.
                                Toast.makeText(activity, activity.getString(R.string.download_failed, ""), Toast.LENGTH_SHORT).show()
                                activity.downloadId = -1L
                                activity.pendingDownloadFile = null
                                activity.pendingDownloadItem = null
                            }
                            else -> cursor.close()
                        }
                    } else {
                        cursor.close()
                    }
                }
                // Posted after every handled status, including success and failure.
                handler.postDelayed(this, 1000)
            }
            1 -> {
                // Launch SendHeartbeatJob and PollNotificationsJob on the IO dispatcher
                activity.lifecycleScope.launch(Dispatchers.IO) { SendHeartbeatJob(activity).run(); PollNotificationsJob(activity).run(this) }
                // Schedule next run in 60 seconds
                activity.pollHandler.postDelayed(this, 60_000)
            }
            else -> {
                val prefs = activity.getSharedPreferences("bravara_license_prefs", Context.MODE_PRIVATE)
                // Defaults to 0, so with no stored time the difference is now itself, which
                // triggers a verification on the first run.
                val lastVerification = prefs.getLong("last_license_verification", 0)
                val now = System.currentTimeMillis()
                // For example, if the last verification was 2 hours ago and the interval is
                // shorter than that, a verification starts.
                if (now - lastVerification > LicenseVerifier.CHECK_INTERVAL_MS) {
                    activity.lifecycleScope.launch(Dispatchers.IO) { VerifyLicenseJob(activity).run() }
                }
                // Rescheduled every hour on a new main-looper Handler, not on one of the
                // activity's handlers.
                Handler(Looper.getMainLooper()).postDelayed(this, 3600_000)
            }
        }
    }
}
