/*
 * Sets the download button's enabled state, opacity and label from config-store flags and the
 * app's own fields, then shows or hides the changelog button. The button is enabled only when
 * downloads are globally allowed, allowed for this app, the app is not coming soon, and it has an
 * APK URL. Otherwise the label names the first of those checks that fails. When the activity holds
 * a download for this same app, the progress runnable is posted to the main handler.
 */
package app.ui.appdetail

import android.view.View
import app.license.ConfigStore
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.ui.appdetail.AppDetailFragment

/**
 * Updates the download button state and the promo visibility
 */
fun ButtonStateUpdater(fragment: AppDetailFragment) {
        val isDownloadsAllowed = ConfigStore.isDownloadsEnabled(fragment.requireContext())
        // A null flag counts as enabled; only the value 1 enables, so 0 or 2 both disable.
        val isApkDownloadEnabled = (fragment.app.downloadsEnabled ?: 1) == 1
        // A null, empty or whitespace-only URL counts as missing.
        val hasApkUrl = !fragment.app.apkUrl.isNullOrBlank()

        if (isDownloadsAllowed && isApkDownloadEnabled && fragment.app.isComingSoon != 1 && hasApkUrl) {
            fragment.binding!!.btnDownload.isEnabled = true
            fragment.binding!!.btnDownload.alpha = 1.0f

            // Check for a pending download
            val activity = fragment.requireActivity() as? MainActivity
            // A downloadId of -1 means no download is in progress.
            if (activity != null && activity.downloadId != -1L) {
                // Check if this pending download belongs to THIS app
                if (activity.pendingDownloadItem?.id == fragment.app.id) {
                    // The button text is left unchanged here, because the posted runnable updates
                    // it.
                    fragment.mainHandler.post(fragment.downloadProgressRunnable)
                } else {
                    // Download for different app - show normal button text
                    fragment.binding!!.btnDownload.text = fragment.getString(R.string.download_apk)
                }
            } else {
                // No active download - show normal button text
                fragment.binding!!.btnDownload.text = fragment.getString(R.string.download_apk)
            }
        } else {
            fragment.binding!!.btnDownload.isEnabled = false
            fragment.binding!!.btnDownload.alpha = 0.6f
            // Branch order sets the message: with downloads globally off and the app coming soon,
            // the global disabled message wins.
            val message = when {
                !isDownloadsAllowed ->
                    ConfigStore.loadRemoteConfig(fragment.requireContext()).downloadsDisabledMessage
                        ?: fragment.getString(R.string.downloads_temporarily_disabled)
                !isApkDownloadEnabled ->
                    fragment.app.downloadsDisabledMessage
                        ?: fragment.getString(R.string.downloads_temporarily_disabled)
                fragment.app.isComingSoon == 1 -> fragment.getString(R.string.coming_soon)
                !hasApkUrl -> fragment.getString(R.string.no_download_available)
                else -> fragment.getString(R.string.download_apk)
            }
            fragment.binding!!.btnDownload.text = message
        }

        if (!ConfigStore.isChangelogsEnabled(fragment.requireContext())) {
            fragment.binding!!.btnChangelog.visibility = View.GONE
        } else {
            fragment.refreshStatus()
        }

        // Check for active download after UI setup
        val activity = fragment.requireActivity() as? MainActivity
        // This check runs whether or not the button was enabled above.
        if (activity != null && activity.downloadId != -1L) {
            if (activity.pendingDownloadItem?.id == fragment.app.id) {
                fragment.mainHandler.post(fragment.downloadProgressRunnable)
            }
        }
}
