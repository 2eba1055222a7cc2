package app.ui.appdetail

import android.app.DownloadManager
import android.database.sqlite.SQLiteException
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SimpleSQLiteQuery
import com.bravara.app.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import java.util.logging.Level
import m.y0
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.concurrent.formatDuration
import okhttp3.internal.concurrent.log

/**
 * Runs the action chosen by kind. Each branch casts target to its own type, so a kind paired with
 * the wrong target throws ClassCastException.
 */
class ButtonRefreshRunnable(private val kind: Int, private val target: Any) : Runnable {
    /**
     * Holds the close lock so the database cannot close mid-refresh. compareAndSet clears the
     * pending flag, so concurrent runs do the refresh only once.
     */
    private fun notifyInvalidatedTables() {
        val room = target as InvalidationTracker
        val lock = room.database.closeLock
        lock.lock()
        val set: Set<Int> = try {
            if (room.ensureInitialization() && room.pendingRefresh.compareAndSet(true, false) && !room.database.inTransaction()) {
                val db = room.database.openHelper.writableDatabase
                db.beginTransactionNonExclusive()
                try {
                    // Reads and clears the flags in one transaction, so both commit together or
                    // not at all.
                    val invalidatedTables = collectInvalidatedTableIds()
                    db.setTransactionSuccessful()
                    invalidatedTables
                } finally {
                    db.endTransaction()
                }
            } else {
                emptySet()
            }
        } catch (ex: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
            emptySet()
        } catch (ex: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex)
            emptySet()
        } finally {
            lock.unlock()
        }
        // Observers are told nothing when no table was invalidated.
        if (set.isEmpty()) return
        synchronized(room.observerMap) {
            for ((_, value) in room.observerMap) {
                value.notifyByTableInvalidStatus(set)
            }
        }
    }

    /**
     * Returns the ids in column 0 of the flagged rows. The cleanup statement runs only when at
     * least one id was found. It is called inside the transaction opened in
     * notifyInvalidatedTables.
     */
    fun collectInvalidatedTableIds(): Set<Int> {
        val room = target as InvalidationTracker
        val invalidatedTables = buildSet<Int> {
            room.database.query(SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;")).use { cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        if (invalidatedTables.isNotEmpty()) {
            checkNotNull(room.cleanupStatement)
            val statement = room.cleanupStatement
            requireNotNull(statement)
            statement.executeUpdateDelete()
        }
        return invalidatedTables
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Shows the download size and re-posts itself every 500 ms while the view exists
                val fragment = target as AppDetailFragment
                val act = fragment.J() as? MainActivity
                // A downloadId of -1 is treated as no active download.
                if (act != null && act.downloadId != -1L) {
                    val model = act.pendingDownloadItem
                    // Progress is shown only when the pending download belongs to this fragment's
                    // app.
                    if (model?.id == fragment.app.id) {
                        var progress: Pair<Long, Long>? = null
                        if (act.downloadId != -1L) {
                            val dm = act.getSystemService("download") as DownloadManager
                            val query = DownloadManager.Query().setFilterById(act.downloadId)
                            val cursor = dm.query(query)
                            // The cursor is closed on both branches. With no row, progress stays
                            // null and the text is left unchanged.
                            if (cursor.moveToFirst()) {
                                val bytesDownloaded = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"))
                                val bytesTotal = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"))
                                cursor.close()
                                progress = Pair(bytesDownloaded, bytesTotal)
                            } else {
                                cursor.close()
                            }
                        }

                        if (progress != null) {
                            val downloaded = progress.first
                            val total = progress.second
                            // A total of zero or less counts as unknown, so only bytes so far are
                            // shown. For example, 5242880 of 10485760 bytes reads "5.0/10.0 MB".
                            if (total > 0) {
                                fragment.binding!!.downloadProgressText.text = String.format("%.1f/%.1f MB", downloaded / 1048576.0, total / 1048576.0)
                            } else {
                                fragment.binding!!.downloadProgressText.text = String.format("%.1f MB", downloaded / 1048576.0)
                            }
                        }
                    }
                }

                // Reposting stops once p() is false or K is null, which ends the loop.
                if (fragment.p() && fragment.K != null) {
                    fragment.mainHandler.postDelayed(this, 500)
                }
            }
            1 -> {
                val runner = target as TaskRunner
                while (true) {
                    // A null task ends this worker thread.
                    val task = synchronized(runner) { runner.awaitTaskToRun() } ?: return
                    val queue = task.queue!!

                    var startNanos = -1L
                    // The level is read once per task, so the start and finish logs agree.
                    val loggable = TaskRunner.logger.isLoggable(Level.FINE)
                    if (loggable) {
                        startNanos = System.nanoTime()
                        log(task, queue, "starting")
                    }

                    try {
                        runner.runTask(task)
                    } catch (e: Throwable) {
                        try {
                            // Resubmit so the remaining tasks keep running after a failure
                            runner.backend.execute(this)
                            // Rethrown after resubmitting, so the failure still reaches this
                            // thread's handler.
                            throw e
                        } finally {
                            if (loggable) {
                                // The elapsed value is in nanoseconds, which formatDuration takes.
                                val tookMs = System.nanoTime() - startNanos
                                log(task, queue, "failed a run in ${formatDuration(tookMs)}")
                            }
                        }
                    }
                    if (loggable) {
                        val tookMs = System.nanoTime() - startNanos
                        log(task, queue, "finished run in ${formatDuration(tookMs)}")
                    }
                }
            }
            2 -> {
                val autoScroll = target as Q.d_2
                val listView = autoScroll.c
                val vscroller = autoScroll.a
                
                // Once q is false, nothing runs and no next frame is posted.
                if (!autoScroll.q) return
                
                // The first frame after n is set resets the timing fields and clears n.
                if (autoScroll.n) {
                    autoScroll.n = false
                    vscroller.e = AnimationUtils.currentAnimationTimeMillis()
                    vscroller.g = -1
                    vscroller.f = vscroller.e
                    vscroller.h = 0.5f
                }
                
                // Clearing q here stops all later frames.
                if ((vscroller.g > 0 && AnimationUtils.currentAnimationTimeMillis() > vscroller.g + vscroller.i) || !autoScroll.e()) {
                    autoScroll.q = false
                    return
                }
                
                // Sends one ACTION_CANCEL (action 3) so the list drops any touch in progress.
                if (autoScroll.p) {
                    autoScroll.p = false
                    val uptime: Long = SystemClock.uptimeMillis()
                    val cancel: MotionEvent = MotionEvent.obtain(uptime, uptime, 3, 0f, 0f, 0)
                    listView.onTouchEvent(cancel)
                    cancel.recycle()
                }
                
                if (vscroller.f == 0L) {
                    throw RuntimeException("Cannot compute scroll delta before calling start()")
                }
                
                // Scroll by the eased velocity and schedule the next frame
                val currentTime: Long = AnimationUtils.currentAnimationTimeMillis()
                val easedTime = vscroller.a(currentTime)
                // f is moved to now, so the next frame measures only its own interval.
                val timePassed: Long = currentTime - vscroller.f
                vscroller.f = currentTime
                // The factor 4t - 4t² is 0 at t=0 and t=1 and peaks at 1 when t=0.5. For t=0.25
                // the factor is 0.75, so 16 ms with d=1 scrolls 12 px. toInt truncates toward
                // zero.
                val distance = timePassed * (
                    -4f * easedTime * easedTime + 4f * easedTime
                ) * vscroller.d
                autoScroll.s.scrollListBy(distance.toInt())
                listView.postOnAnimation(this)
            }
            3 -> {
                val dragHelper = target as T.e
                dragHelper.n(0)
            }
            4 -> {
                val settlingTracker = target as U0.e
                settlingTracker.c = false
                val bottomSheetBehavior = settlingTracker.e as BottomSheetBehavior<*>
                val dragHelper = bottomSheetBehavior.U
                if (dragHelper != null && dragHelper.f()) {
                    settlingTracker.a(settlingTracker.b)
                } else if (bottomSheetBehavior.T == 2) {
                    bottomSheetBehavior.H(settlingTracker.b)
                }
            }
            5 -> {
                val dialogFragment = target as Z.n_2
                dialogFragment.e0.onDismiss(dialogFragment.m0)
            }
            6 -> {
                val fragment = target as Z.s_2
                if (fragment.N_3 != null){
                
                    fragment.e()
                }
            }
            7 -> (target as Z.N_2).x(true)
            8 -> notifyInvalidatedTables()
            9 -> {
                val drawable = target as i.e
                drawable.a(true)
                drawable.invalidateSelf()
            }
            10 -> {
                val fastScroller = target as l0.t_2
                val animator = fastScroller.z
                // A of 1 cancels the running animation first, 2 goes straight on, and any other
                // value returns without animating.
                when (fastScroller.A) {
                    1 -> animator.cancel()
                    2 -> {}
                    else -> return
                }
                fastScroller.A = 3
                // animatedValue is cast to Float, so the animator must hold float values.
                animator.setFloatValues(animator.animatedValue as Float, 0f)
                animator.duration = 500
                animator.start()
            }

            11 -> {
                val it = target as StaggeredGridLayoutManager
                it.B0()
            }
            12 -> {
                val listView = target as y0
                listView.m_3 = null
                listView.drawableStateChanged()
            }
            13 -> {
                val toolbar = target as Toolbar
                val actionMenuView = toolbar.a
                if (actionMenuView != null) {
                    val actionMenuPresenter = actionMenuView.w
                    if (actionMenuPresenter != null) {
                        actionMenuPresenter.l()
                    }
                }
            }
            else -> {
                // Every kind not listed above, including negatives, lands here and casts target to
                // TextInputLayout.
                val v = (target as TextInputLayout).c.g
                v.performClick()
                v.jumpDrawablesToCurrentState()
            }
        }
    }
}
