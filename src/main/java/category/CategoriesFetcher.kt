package category

import api.ApiClientProvider
import com.bravara.app.model.CategoryResponse

class CategoriesFetcher(private val query: String?, private val page: Int?, private val locale: String?) {

    /**
     * Any exception yields null, meaning a failed fetch, never an empty list.
     */
    suspend fun fetch(): List<CategoryResponse>? {
        try {
            return ApiClientProvider.authApi().fetchCategories(query, page, locale).categories
        } catch (_: Exception) {
            return null
        }
    }
}
