package category

import api.ApiClientProvider
import com.bravara.app.model.AppResponse

/*
 * Fetches the app list for the featured section, keeping only apps that are
 * featured or coming soon. Returns null when the request fails.
 */
class FeaturedAppsFetcher(private val cachedApps: List<*>?, private val loginType: String?, private val userId: Int?, private val username: String?) {
    /**
     * This returns null on any exception. An empty list means the request succeeded with no
     * matching apps.
     */
    suspend fun fetch(): List<AppResponse>? {
        try {
            val freshApps = ApiClientProvider.authApi().fetchApps(loginType, userId, username).apps
            // The sort matches AppListFetcher: featured apps first, then case-insensitive by
            // title, with a null title treated as "".
            val fresh = (freshApps.filter { it.isFeatured == 1 || it.isComingSoon == 1 })
                .sortedWith(
                    compareBy<AppResponse> { it.isFeatured != 1 }
                        .thenBy(String.CASE_INSENSITIVE_ORDER) { it.name ?: "" }
                )
            return fresh
        } catch (_: Exception) {
            return null
        }
    }
}
