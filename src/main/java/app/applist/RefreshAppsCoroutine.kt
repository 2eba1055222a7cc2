/*
 * Refetches the fragment's category, stores the result on the fragment and in the cache, and
 * redraws only while the view exists; any failure is logged and earlier data stays.
 */
package app.applist

import android.util.Log
import api.ApiClientProvider
import com.bravara.app.ui.applist.AppListFragment
import app.license.AppListCache

internal suspend fun refreshApps(fragment: AppListFragment) {
    try {
        val apps = ApiClientProvider.authApi().getAppsByCategory(fragment.currentCategory()).apps
        fragment.apps = apps
        AppListCache.storeApps(fragment.currentCategory(), apps)
        if (fragment.isAdded && fragment.view != null) {
            fragment.showApps(apps)
        }
    } catch (e: Exception) {
        Log.d("AppListFragment", "Background refresh failed, keeping cached data", e)
    }
}
