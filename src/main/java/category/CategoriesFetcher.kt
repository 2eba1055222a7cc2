/*
 * Fetches the category list for the given login identity through the auth API, and turns any
 * thrown Exception into a null result.
 */
package category

import api.ApiClientProvider
import com.bravara.app.model.CategoryResponse

class CategoriesFetcher(private val loginType: String?, private val userId: Int?, private val username: String?) {

    suspend fun fetch(): List<CategoryResponse>? {
        try {
            return ApiClientProvider.authApi().fetchCategories(loginType, userId, username).categories
        } catch (_: Exception) {
            return null
        }
    }
}
