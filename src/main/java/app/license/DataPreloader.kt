/*
 * Runs the startup preload in stages: it reads the login identity from "bravara_login_prefs",
 * fetches categories into AppListCache, then the featured and coming-soon apps, and then loads
 * apps in parallel for up to three categories chosen by ConfigStore.pickFeaturedCategories. A
 * category fetch failure ends the whole preload, while a featured-apps failure is only logged and
 * the later stages still run. The isActive checks between stages stop the work after cancellation.
 */
package app.license

import android.content.Context
import android.util.Log
import api.ApiClientProvider
import category.ComingSoonComparator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

/**
 * Preloads essential UI-critical data:
 * 1. Categories
 * 2. Featured apps
 * 3. Apps ONLY for featured categories (the last visited one first, up to 3)
 */
suspend fun CoroutineScope.preloadData(applicationContext: Context) {
    try {
        Log.d("DataPreloader", "Starting limited data preload...")

        val prefs = applicationContext.getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)
        val loginType = prefs.getString("login_type", null)
        // The manual user id is sent only when stored and positive; otherwise userId is null.
        val userId = if (prefs.contains("manual_user_id")) {
            prefs.getInt("manual_user_id", -1).takeIf { it > 0 }
        } else null
        val username = prefs.getString("username", null)

        if (!isActive) return

        Log.d("DataPreloader", "Preloading categories...")
        val categoriesResponse = ApiClientProvider.authApi().fetchCategories(loginType, userId, username)
        val allCategories = categoriesResponse.categories
        AppListCache.categories = allCategories
        Log.d("DataPreloader", "Loaded ${allCategories.size} categories")

        if (!isActive) return

        Log.d("DataPreloader", "Preloading featured apps...")
        try {
            val featuredResponse = ApiClientProvider.authApi().fetchApps(loginType, userId, username)
            val featuredAppsList = featuredResponse.apps
                .filter { it.isFeatured == 1 || it.isComingSoon == 1 }
                .sortedWith(ComingSoonComparator(FeaturedFirstComparator(), 4))
            AppListCache.featuredApps = featuredAppsList
            Log.d("DataPreloader", "Loaded ${featuredAppsList.size} featured apps")
        } catch (e: Exception) {
            Log.w("DataPreloader", "Failed to load featured apps", e)
        }

        val featuredCategories = ConfigStore.pickFeaturedCategories(applicationContext, allCategories)
        val featuredNames = featuredCategories.map { it.name }
        Log.d("DataPreloader", "Preloading apps for ${featuredCategories.size} categories: $featuredNames")

        if (!isActive) return

        // coroutineScope suspends until every category load has finished, so the completion log
        // comes after all of them.
        coroutineScope { loadAllCategories(applicationContext, featuredCategories) }

        Log.d("DataPreloader", "Limited data preload completed successfully")

    } catch (e: Exception) {
        // When the scope has been cancelled, the error is not logged.
        if (isActive) {
            Log.e("DataPreloader", "Error during data preload", e)
        }
    }
}
