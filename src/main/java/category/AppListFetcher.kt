package category

import api.ApiClientProvider
import com.bravara.app.model.AppResponse

/*
 * Fetches the app list and keeps only apps that are featured or coming soon.
 * Returns null when the request fails.
 */
class AppListFetcher(private val cachedApps: List<*>?, private val loginType: String?, private val userId: Int?, private val username: String?) {
    suspend fun fetch(): List<AppResponse>? {
        try {
            val freshApps = ApiClientProvider.authApi().fetchApps(loginType, userId, username).apps
            // Featured apps sort first, because false orders before true. Then titles sort
            // case-insensitively, with null titles treated as "". Example: featured "b",
            // coming-soon "A", featured "a" gives "a", "b", "A".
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
