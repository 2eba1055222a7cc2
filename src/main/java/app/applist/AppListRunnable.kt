package app.applist

import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravara.app.ui.applist.AppListFragment
import scroll.DelayedScrollRunnable

/**
 * Runnable for the app list screen, dispatched by mode: 0 focuses the search box, 1 opens the
 * keyboard, any other value restores the list position.
 */
class AppListRunnable(
    private val fragment: AppListFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> focusSearch(fragment)
            1 -> showKeyboard(fragment)
            else -> restorePosition(fragment)
        }
    }

    private fun focusSearch(fragment: AppListFragment) {
        fragment.binding!!.edtSearch.requestFocus()
        // The keyboard request is posted to run after focus has been applied, so it lands on the
        // focused input.
        fragment.binding!!.edtSearch.post(AppListRunnable(fragment, 1))
    }

    private fun showKeyboard(fragment: AppListFragment) {
        val inputMethodManager = fragment.requireContext().getSystemService(InputMethodManager::class.java)
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(fragment.binding!!.edtSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun restorePosition(fragment: AppListFragment) {
        // Restoring a position needs a LinearLayoutManager; with any other manager nothing
        // happens.
        val manager = fragment.binding!!.recycler.layoutManager as? LinearLayoutManager ?: return
        // A pending app id takes precedence over the saved scroll position
        val pendingId = fragment.lastClickedAppId
        if (pendingId != null) {
            val index = fragment.apps.indexOfFirst { it.id == pendingId }
            if (index >= 0) {
                manager.scrollToPositionWithOffset(index, 0)
                // A second scroll to the same index runs 100 ms later, after the list has had time
                // to lay out.
                fragment.binding!!.recycler.postDelayed(DelayedScrollRunnable(fragment, index, 1), 100L)
                // Cleared only when the app was found, so a missing id stays pending for a later
                // attempt. The saved position is used up with it, so a later resume leaves the
                // list where the user has scrolled since.
                fragment.lastClickedAppId = null
                fragment.scrollPosition = 0
                return
            }
        }
        val position = fragment.scrollPosition
        fragment.scrollPosition = 0
        // Position 0 is the list's default state, so only a positive saved position is restored,
        // and only once.
        if (position > 0) {
            manager.scrollToPositionWithOffset(position, fragment.scrollOffset)
        }
    }
}
