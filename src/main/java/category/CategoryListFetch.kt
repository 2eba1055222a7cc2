/*
 * Suspending fetch of the category list from the auth API, using the caller's login type, user id
 * and username, and returning the categories field of the response.
 */
package category

import api.ApiClientProvider
import com.bravara.app.model.CategoryResponse

/**
 * Fetches the category list; returns null on failure
 */
class CategoryListFetch(
    val cachedCategories: List<CategoryResponse>?,
    val loginType: String?,
    val userId: Int?,
    val username: String?
) {
    suspend operator fun invoke(): List<CategoryResponse>? {
        return try {
            if (cachedCategories.isNullOrEmpty()) {
                val api = ApiClientProvider.authApi()
                api.fetchCategories(loginType, userId, username).categories
            } else {
                val api = ApiClientProvider.authApi()
                api.fetchCategories(loginType, userId, username).categories
            }
        } catch (e: Exception) {
            // Any exception from the client or the call becomes null, so callers must read null as
            // failure.
            null
        }
    }
}
