/*
 * Runs one of several UI actions, chosen by an integer kind, on an untyped target that each branch
 * casts to the type it needs. Kind 0 asks the system DownloadManager how far the activity's
 * current download has got. When that download belongs to the shown app, it writes the megabytes
 * done, and the total when known, into the fragment's progress text. It then posts itself again on
 * the fragment's main handler after 500 ms for as long as the fragment is added and has a view.
 * The other kinds each make a single framework call, and any kind not listed treats the target as
 * a TextInputLayout.
 */
package app.ui.appdetail

import android.app.DownloadManager
import android.content.Context
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.room.InvalidationTracker
import com.bravara.app.MainActivity
import com.bravara.app.ui.appdetail.AppDetailFragment
import com.google.android.material.textfield.TextInputLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The target must have the type that the kind's branch casts to, or run throws ClassCastException.
 */
class ButtonRefreshRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Shows the download size and re-posts itself every 500 ms while the view exists
                val fragment = target as AppDetailFragment
                val activity = fragment.activity as? MainActivity
                // A downloadId of -1 means no download is active, so the DownloadManager query is
                // skipped.
                if (activity != null && activity.downloadId != -1L) {
                    val model = activity.pendingDownloadItem
                    // A download for a different app leaves the progress text unchanged.
                    if (model?.id == fragment.app.id) {
                        var progress: Pair<Long, Long>? = null
                        if (activity.downloadId != -1L) {
                            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            val query = DownloadManager.Query().setFilterById(activity.downloadId)
                            val cursor = downloadManager.query(query)
                            // If there is no row for the id, progress stays null and the text
                            // keeps its last value. The cursor is closed on both paths.
                            if (cursor.moveToFirst()) {
                                val bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                cursor.close()
                                progress = Pair(bytesDownloaded, bytesTotal)
                            } else {
                                cursor.close()
                            }
                        }

                        if (progress != null) {
                            val downloaded = progress.first
                            val total = progress.second
                            // A total that is not positive means the size is not yet known, so
                            // only the downloaded amount is shown. Example: 5242880 of 10485760
                            // bytes shows "5.0/10.0 MB".
                            if (total > 0) {
                                fragment.binding!!.downloadProgressText.text = String.format("%.1f/%.1f MB", downloaded / 1048576.0, total / 1048576.0)
                            } else {
                                fragment.binding!!.downloadProgressText.text = String.format("%.1f MB", downloaded / 1048576.0)
                            }
                        }
                    }
                }

                // Reposting stops once isAdded() is false or the view is null, which ends the loop.
                if (fragment.isAdded() && fragment.view != null) {
                    fragment.mainHandler.postDelayed(this, 500)
                    // onPause and onDestroyView remove the pending post from mainHandler.
                }
            }
            // This calls the dismiss callback directly. requireDialog throws if the fragment has
            // no dialog.
            5 -> {
                val dialogFragment = target as DialogFragment
                dialogFragment.onDismiss(dialogFragment.requireDialog())
            }
            6 -> {
                val fragment = target as Fragment
                // The postponed transition is started only while the fragment still has a view.
                if (fragment.view != null){
                
                    fragment.startPostponedEnterTransition()
                }
            }
            7 -> (target as FragmentManager).executePendingTransactions()
            8 -> (target as InvalidationTracker).refreshRunnable.run()
            13 -> {
                val toolbar = target as Toolbar
                toolbar.showOverflowMenu()
            }
            else -> {
                val inputLayout = (target as TextInputLayout)
                inputLayout.passwordVisibilityToggleRequested(true)
                inputLayout.jumpDrawablesToCurrentState()
            }
        }
    }
}
