package category

import api.ApiClientProvider
import com.bravara.app.model.CategoryResponse

/**
 * Fetches the category list; returns null on failure
 */
class CategoryListFetch(
    val categories: List<CategoryResponse>?,
    val query: String?,
    val page: Int?,
    val sort: String?
) {
    suspend operator fun invoke(): List<CategoryResponse>? {
        return try {
            // Both branches make the same request, so the given list never short-circuits the
            // fetch.
            if (categories.isNullOrEmpty()) {
                val api = ApiClientProvider.authApi()
                api.fetchCategories(query, page, sort).categories
            } else {
                val api = ApiClientProvider.authApi()
                api.fetchCategories(query, page, sort).categories
            }
        } catch (e: Exception) {
            null
        }
    }
}
