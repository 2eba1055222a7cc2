/*
 * Fetches one category's apps from the auth API, stores them in AppListCache under the category
 * id, and prefetches icons for the first 50 on the IO dispatcher. The count it returns is summed
 * by loadAllCategories, and because every exception becomes 0 here, one failing category does not
 * make awaitAll throw for the others.
 */
package app.license

import android.content.Context
import android.util.Log
import api.ApiClientProvider
import com.bravara.app.model.CategoryResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Loads apps for a single category and caches them.
 *
 * @return Number of apps fetched, or 0 on failure.
 */
internal suspend fun CoroutineScope.loadCategoryApps(
    category: CategoryResponse,
    applicationContext: Context
): Int {
    // An already cancelled scope returns 0 before any network call.
    if (!isActive) return 0
    return try {
        val response = ApiClientProvider.authApi().getAppsByCategory(category.id)
        val apps = response.apps

        AppListCache.storeApps(category.id, apps)
        Log.d("DataPreloader", "Loaded ${apps.size} apps for category: ${category.name}")

        // The apps stay cached even if cancellation arrives after the fetch; only the icon
        // prefetch is skipped.
        if (isActive) {
            val topApps = apps.take(50)
            withContext(Dispatchers.IO) {
                prefetchAppIcons(applicationContext, topApps)
            }
        }
        apps.size
    } catch (e: Exception) {
        if (isActive) {
            Log.w("DataPreloader", "Failed to load apps for category: ${category.name}", e)
        }
        0
    }
}
