/*
 * Intercepts DPAD_DOWN presses on the view it is attached to. If the featured row is visible and
 * has items, it moves focus into that row; otherwise it scrolls the fragment to the top. The focus
 * move is posted to recyclerFeatured, so it runs on a later pass of the main thread's queue. The
 * posted CategoryFocusTask, in mode 4 or 5, also falls back to scrollToTop when position 0 has no
 * view holder yet. The two modes differ only in which of those task modes they post.
 */
package category

import android.view.KeyEvent
import android.view.View
import com.bravara.app.ui.category.CategoryFragment

/**
 * Handles DPAD_DOWN: moves focus to the first featured item, or scrolls to the top
 */
class CategoryKeyListener(
    val fragment: CategoryFragment,
    val mode: Int
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (mode) {
            0 -> {
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    with(fragment) {
                        if (viewBinding.featuredAppsContainer.visibility == View.VISIBLE && featuredAdapter.itemCount > 0) {
                            // Focus the first featured item explicitly
                            viewBinding.recyclerFeatured.post(CategoryFocusTask(this, 5))
                        } else {
                            scrollToTop()
                        }
                    }
                    // Only the ACTION_DOWN of DPAD_DOWN is consumed, so the default focus search
                    // never sees that press.
                    return true
                }
            }
            else -> {
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    with(fragment) {
                        if (viewBinding.featuredAppsContainer.visibility == View.VISIBLE && featuredAdapter.itemCount > 0) {
                            // Focus the first featured item explicitly
                            viewBinding.recyclerFeatured.post(CategoryFocusTask(this, 4))
                        } else {
                            scrollToTop()
                        }
                    }
                    return true
                }
            }
        }
        // Every other key, and the ACTION_UP of DPAD_DOWN, is left to the view's normal handling.
        return false
    }
}
