/*
 * On every bounds change of the watched view, posts a ScrollRunnable with the given layout manager
 * onto recyclerFeatured.
 */
package category

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravara.app.ui.category.CategoryFragment
import ui.base.ScrollRunnable

class CategoryLayoutChangeListener(
    val fragment: CategoryFragment,
    val layoutManager: LinearLayoutManager
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        with(fragment) {
            // Layout changes fire often, so this guard limits the post to times when the featured
            // row has items and holds focus.
            if (featuredAdapter.itemCount > 0 && viewBinding.recyclerFeatured.hasFocus()) {
                viewBinding.recyclerFeatured.post(ScrollRunnable(1, layoutManager))
            }
        }
    }
}
