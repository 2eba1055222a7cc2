package app.license

import android.content.Context
import android.util.Log
import com.bravara.app.model.CategoryResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Loads apps for every category *in parallel*, caches them, and prefetches
 * their icon images.
 */
internal suspend fun CoroutineScope.loadAllCategories(
    applicationContext: Context,
    categories: List<CategoryResponse>
) {
    // One child per category. Each child catches its own errors and returns 0, so one failing
    // category does not cancel the others.
    val appCounts = categories
        .map { category ->
            async { loadCategoryApps(category, applicationContext) }
        }
        .awaitAll()
    // Only successful categories count, e.g. 40 + 0 + 25 = 65.
    val totalApps = appCounts.sum()
    Log.d("DataPreloader", "Preloaded $totalApps apps across ${categories.size} categories")
}
