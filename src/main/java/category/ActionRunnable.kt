package category

import android.view.View
import app.license.AppListCache
import com.bravara.app.ui.category.CategoryFragment
import kotlinx.coroutines.CoroutineScope

class ActionRunnable(private val freshCategories: List<*>?, private val freshFeatured: List<*>?, scope: CoroutineScope, private val fragment: CategoryFragment) : Runnable {
    /**
     * A null list leaves the current cache and adapter unchanged.
     */
    override fun run() {
        freshCategories?.let { cats ->
            AppListCache.categories = cats
            fragment.adapter.submitList(cats)
            fragment.binding.emptyView.visibility = if (cats.isEmpty()) View.VISIBLE else View.GONE
        }
        freshFeatured?.let { featured ->
            AppListCache.featuredApps = featured
            if (featured.isNotEmpty()) {
                fragment.featuredAdapter.submitList(featured)
                fragment.binding.featuredSection.visibility = View.VISIBLE
                fragment.binding.featuredRecycler.post(fragment::playBounceOnFirstFeaturedItem)
            } else if (fragment.featuredAdapter.itemCount == 0) {
                fragment.binding.featuredSection.visibility = View.GONE
            }
        } ?: run {
            if (fragment.featuredAdapter.itemCount == 0) fragment.binding.featuredSection.visibility = View.GONE
        }
    }
}
