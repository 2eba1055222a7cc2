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
                val binding = fragment.viewBinding
                val container = binding.featuredAppsContainer

                // Prefer focusing the first featured item if visible; otherwise fallback to header
                if (container.visibility == View.VISIBLE && fragment.featuredAdapter.itemCount > 0) {
                    if (fragment.viewBinding.featuredAppsContainer.visibility == View.VISIBLE && fragment.featuredAdapter.itemCount > 0) {
                        fragment.viewBinding.recyclerFeatured.post(CategoryFocusTask(fragment, 2))
                    }
                } else {
                    fragment.viewBinding.btnNotifications.post(CategoryFocusTask(fragment, 1))
                }
            }
            else -> {
                fragment.viewBinding.btnNotifications.post(CategoryFocusTask(fragment, 1))
            }
        }
    }
}
