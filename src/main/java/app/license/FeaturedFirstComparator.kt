package app.license

import com.bravara.app.model.AppResponse

/**
 * First key of the preloaded featured list (DataPreloader): featured apps before the ones that are
 * only coming soon, as the category screen's featured fetch orders them. ComingSoonComparator, which
 * wraps it, breaks the ties.
 */
class FeaturedFirstComparator : Comparator<Any?> {
    /**
     * false sorts before true, so isFeatured == 1 comes first and any other value after.
     */
    override fun compare(a: Any?, b: Any?): Int =
        compareValues((a as AppResponse).isFeatured != 1, (b as AppResponse).isFeatured != 1)
}
