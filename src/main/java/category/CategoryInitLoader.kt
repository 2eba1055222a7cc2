/*
 * Loads the category screen for the login identity stored in shared preferences, using
 * AppListCache both for the first display and as the store for fresh results. The two fetch
 * results are applied independently. A non-null list replaces the cache and the adapter contents,
 * while a null one keeps whatever cached data was shown. Either successful fetch marks in-app
 * notifications as enabled.
 */
package category

import android.content.Context
import android.util.Log
import android.view.View
import app.inapp.InAppNotificationStore
import app.license.AppListCache
import com.bravara.app.R
import com.bravara.app.ui.category.CategoryFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import util.ToastUtils

/*
 * Initial category screen load.
 *
 * Cached categories and featured apps are shown first. Then both lists are
 * fetched concurrently via async {}, and once both have finished the UI is
 * updated with whatever came back.
 */
class CategoryInitLoader(private val fragment: CategoryFragment) {
    suspend fun load() {
        val prefs     = fragment.requireContext().getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)
        val loginType = prefs.getString("login_type", null)
        // Non-positive ids, including the -1 default for a missing key, become null, so 0 or -1 is
        // never passed on as a user id.
        val userId    = prefs.getInt("manual_user_id", -1).takeIf { it > 0 }
        val username  = prefs.getString("username", null)

        val cachedCategories = AppListCache.categories
        if (!cachedCategories.isNullOrEmpty()) {
            fragment.adapter.submitList(cachedCategories)
            fragment.viewBinding.emptyState.visibility = View.GONE
        } else {
            fragment.viewBinding.emptyState.visibility = View.GONE
        }

        val cachedFeatured = AppListCache.featuredApps
        if (!cachedFeatured.isNullOrEmpty()) {
            fragment.featuredAdapter.submitList(cachedFeatured)
            fragment.viewBinding.featuredAppsContainer.visibility = View.VISIBLE
        }

        coroutineScope {
            // Launch both calls simultaneously — neither waits for the other
            val categoriesDeferred = async { CategoryListFetch(cachedCategories, loginType, userId, username).invoke() }
            val featuredDeferred   = async { FeaturedAppsFetcher(cachedFeatured, loginType, userId, username).fetch() }

            // Categories are awaited first, then featured apps; the UI is updated after both
            val categoriesResult  = categoriesDeferred.await()
            val featuredAppsResult = featuredDeferred.await()

            // The fragment may be detached or its view destroyed by the time both awaits finish.
            // Returning here keeps requireContext from throwing and avoids updating views that are
            // gone.
            if (!fragment.isAdded || fragment.view == null) return@coroutineScope

            categoriesResult?.let { freshCategories ->
                AppListCache.categories = freshCategories
                fragment.adapter.submitList(freshCategories)
                // Unlike the cache path above, a successful but empty list shows the empty state.
                fragment.viewBinding.emptyState.visibility = if (freshCategories.isEmpty()) View.VISIBLE else View.GONE
                // The check makes markEnabled and its log run only while notifications are not yet
                // enabled.
                if (!InAppNotificationStore.isEnabled(fragment.requireContext())) {
                    InAppNotificationStore.markEnabled(fragment.requireContext())
                    Log.d("CategoryFragment", "Enabled in-app notifications on first category load")
                }
            } ?: run {
                // A failed fetch stays silent when cached categories are already on screen. The
                // toast and empty state appear only when nothing was shown.
                if (cachedCategories.isNullOrEmpty()) {
                    ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.failed_to_load_categories))
                    fragment.viewBinding.emptyState.visibility = View.VISIBLE
                }
            }

            featuredAppsResult?.let { freshFeatured ->
                AppListCache.featuredApps = freshFeatured
                if (freshFeatured.isNotEmpty()) {
                    fragment.featuredAdapter.submitList(freshFeatured)
                    fragment.viewBinding.featuredAppsContainer.visibility = View.VISIBLE
                    fragment.viewBinding.recyclerFeatured.post(fragment::playBounceOnFirstFeaturedItem)
                } else {
                    // An empty fresh list hides the section even if cached featured apps were
                    // visible before.
                    fragment.viewBinding.featuredAppsContainer.visibility = View.GONE
                }
                if (!InAppNotificationStore.isEnabled(fragment.requireContext())) {
                    InAppNotificationStore.markEnabled(fragment.requireContext())
                    Log.d("CategoryFragment", "Enabled in-app notifications on first featured apps load")
                }
            } ?: run {
                // On failure, any cached featured apps stay visible.
                if (cachedFeatured.isNullOrEmpty()) fragment.viewBinding.featuredAppsContainer.visibility = View.GONE
            }
        }
    }
}
