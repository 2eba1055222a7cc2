/*
 * Applies freshly fetched category and featured-app lists to a CategoryFragment, storing each
 * non-null list in AppListCache before showing it. A null list leaves that section's cache and
 * adapter unchanged.
 */
package category

import android.view.View
import app.license.AppListCache
import com.bravara.app.ui.category.CategoryFragment
import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse
import kotlinx.coroutines.CoroutineScope

class ActionRunnable(private val freshCategories: List<CategoryResponse>?, private val freshFeatured: List<AppResponse>?, scope: CoroutineScope, private val fragment: CategoryFragment) : Runnable {
    override fun run() {
        freshCategories?.let { cats ->
            AppListCache.categories = cats
            fragment.adapter.submitList(cats)
            // A successful but empty categories list shows the empty-state view.
            fragment.viewBinding.emptyState.visibility = if (cats.isEmpty()) View.VISIBLE else View.GONE
        }
        freshFeatured?.let { featured ->
            AppListCache.featuredApps = featured
            if (featured.isNotEmpty()) {
                fragment.featuredAdapter.submitList(featured)
                fragment.viewBinding.featuredAppsContainer.visibility = View.VISIBLE
                fragment.viewBinding.recyclerFeatured.post(fragment::playBounceOnFirstFeaturedItem)
            } else if (fragment.featuredAdapter.itemCount == 0) {
                fragment.viewBinding.featuredAppsContainer.visibility = View.GONE
            }
        } ?: run {
            // With no featured result, the container is hidden only if the adapter holds nothing,
            // so items already shown stay visible.
            if (fragment.featuredAdapter.itemCount == 0) fragment.viewBinding.featuredAppsContainer.visibility = View.GONE
        }
    }
}
