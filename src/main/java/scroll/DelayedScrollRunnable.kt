package scroll

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.ui.applist.AppListFragment
import com.bravara.app.ui.category.CategoryFragment

/**
 * The second, delayed scroll to a restored row, posted after the first jump once the list has laid
 * out: it scrolls the row to the top again and gives it focus. mode 1 serves the app list
 * (fragment is an AppListFragment), any other mode the category list (a CategoryFragment). Nothing
 * happens when the fragment's view is gone by the time it runs.
 */
class DelayedScrollRunnable(
    private val fragment: Fragment,
    private val position: Int,
    private val mode: Int
) : Runnable {

    override fun run() {
        val recycler = when (mode) {
            // mode picks the cast. A fragment of the other type throws ClassCastException, and a
            // null binding ends the run.
            1 -> (fragment as AppListFragment).binding?.recycler
            else -> (fragment as CategoryFragment).binding?.recycler
        } ?: return
        scrollAndFocus(recycler)
    }

    private fun scrollAndFocus(recycler: RecyclerView) {
        val manager = recycler.layoutManager as? LinearLayoutManager ?: return
        // Offset 0 puts the row at the top edge of the list.
        manager.scrollToPositionWithOffset(position, 0)
        // A holder exists only if the row is laid out after the scroll. Otherwise no focus is
        // requested and no error is raised.
        recycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
    }
}
