/*
 * Picks the most current record of the fragment's app and then either starts its download flow or
 * reports why it cannot. refresh reads the AppListCache entry for the fragment's category and
 * fetches the same category from the API. It keeps the first non-null of the fetched entry, the
 * cached entry and fragment.app. Every outcome, failures included, is passed to a coroutine
 * launched on the main dispatcher, and toAppModel converts responses for both lookups.
 */
package app.ui.appdetail

import android.util.Log
import android.view.View
import app.license.AppListCache
import com.bravara.app.model.AppModel
import com.bravara.app.model.AppResponse
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class AppDownloadRefresher(
    private val fragment: AppDetailFragment,
    private val view: View
) {
    suspend fun CoroutineScope.refresh() {
        try {
            // A null or blank categoryId skips both the cache and the fetch, so freshApp becomes
            // fragment.app unchanged.
            val cachedApp = fragment.categoryId?.takeIf { it.isNotBlank() }?.let { categoryId ->
                AppListCache.appsByCategory[categoryId]
                    ?.firstOrNull { it.id == fragment.app.id }
                    ?.toAppModel()
            }
            // The fetched entry wins over the cached one; the whole fetched list replaces the cache
            val latestApp = fragment.categoryId?.takeIf { it.isNotBlank() }?.let { categoryId ->
                val response = api.ApiClientProvider.authApi()
                    .getAppsByCategory(categoryId)
                response.apps
                    .firstOrNull { it.id == fragment.app.id }
                    ?.toAppModel()
                    ?.also { AppListCache.storeApps(categoryId, response.apps) }
            }
            // Example: the fetch succeeds but lacks this id, so latestApp is null, the cache is
            // left as it was, and the cached entry is used if there is one.
            val freshApp = latestApp ?: cachedApp ?: fragment.app
            if (freshApp.apkUrl.isNullOrBlank()) {
                Log.e("AppDetailFragment", "No download URL available for app: ${freshApp.name}")
                launch(Dispatchers.Main, block = NoDownloadToastCoroutine(fragment, null) as suspend CoroutineScope.() -> Unit)
                return
            }
            if (!freshApp.apkUrl.startsWith("http://") && !freshApp.apkUrl.startsWith("https://")) {
                Log.e("AppDetailFragment", "Invalid download URL (not HTTP/HTTPS): ${freshApp.apkUrl} for app: ${freshApp.name}")
                launch(Dispatchers.Main, block = InvalidLinkToastCoroutine(fragment, null) as suspend CoroutineScope.() -> Unit)
                return
            }
            Log.d("AppDetailFragment", "Downloading app: ${freshApp.name}, URL: ${freshApp.apkUrl}")
            // fragment.app is replaced on the main thread before PostModelCoroutine runs with the
            // same record.
            launch(Dispatchers.Main) {
                fragment.app = freshApp
                PostModelCoroutine(fragment, freshApp, view, null).invoke(this, null)
            }
        } catch (e: Exception) {
            // Any error from the cache lookup, the API call or the mapping leads here instead of
            // to the URL checks.
            Log.e("AppDetailFragment", "Failed to fetch fresh app data", e)
            launch(Dispatchers.Main, block = PostViewUpdateSuspend(fragment, view))
        }
    }
}

/**
 * A null description or icon becomes an empty string, and every other field is copied as is.
 */
internal fun AppResponse.toAppModel(): AppModel {
    return AppModel(
        id = id,
        name = name,
        description = description ?: "",
        version = version,
        icon = icon ?: "",
        preview1 = preview1,
        preview2 = preview2,
        preview3 = preview3,
        apkUrl = apkUrl,
        isFeatured = isFeatured,
        isNew = isNew,
        isUpdated = isUpdated,
        isComingSoon = isComingSoon,
        hasActiveUpdate = hasActiveUpdate,
        latestChangelog = latestChangelog,
        updateExpiresAt = updateExpiresAt,
        downloadsEnabled = downloadsEnabled,
        downloadsDisabledMessage = downloadsDisabledMessage
    )
}
