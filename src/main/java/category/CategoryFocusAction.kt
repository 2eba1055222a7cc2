package category

import android.view.View
import com.bravara.app.ui.category.CategoryFragment

// Moves focus to the first featured item when available, otherwise to the header
class CategoryFocusAction(
    val fragment: CategoryFragment,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val binding = fragment.binding
                val container = binding.featuredContainer

                // Prefer focusing the first featured item if visible; otherwise fallback to header
                if (container.visibility == View.VISIBLE && fragment.featuredAdapter.itemCount > 0) {
                    if (fragment.binding.featuredContainer.visibility == View.VISIBLE && fragment.featuredAdapter.itemCount > 0) {
                        fragment.binding.featuredList.post(CategoryFocusTask(fragment, 2))
                    }
                } else {
                    fragment.binding.header.post(CategoryFocusTask(fragment, 1))
                }
            }
            else -> {
                fragment.binding.header.post(CategoryFocusTask(fragment, 1))
            }
        }
    }
}
