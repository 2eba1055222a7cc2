package category

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.background.DispatchRunnable
import com.bravara.app.ui.category.CategoryFragment

/**
 * When the view gains focus and there are featured items, posts a task to the featured row
 */
class CategoryFocusChangeListener(
    val fragment: CategoryFragment,
    val manager: LinearLayoutManager
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // With no featured items no task is posted, so gaining focus does nothing.
        if (hasFocus && fragment.featuredAdapter.itemCount > 0) {
            fragment.viewBinding.recyclerFeatured.post(DispatchRunnable(3, manager, fragment))
        }
    }
}
