package app.license

import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse
import java.util.LinkedHashMap

/**
 * Global cache for preloaded app lists and categories
 */
object AppListCache {
    
    /** Cached categories from the API */
    var categories: List<CategoryResponse>? = null
    
    /** Featured and coming-soon apps */
    var featuredApps: List<AppResponse>? = null
    
    /** Cached apps for each category */
    val appsByCategory = LinkedHashMap<String, List<AppResponse>>()
    
    /**
     * Store the apps loaded for a category
     * @param categoryId The category ID
     * @param apps The apps of that category
     */
    fun storeApps(categoryId: String, apps: List<AppResponse>) {
        // Replaces any earlier list for this id; a re-stored id keeps its first position in the
        // map's insertion order.
        appsByCategory[categoryId] = apps
    }
}
