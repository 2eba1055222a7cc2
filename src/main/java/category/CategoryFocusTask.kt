package category

import androidx.recyclerview.widget.LinearLayoutManager
import com.bravara.app.ui.category.CategoryFragment
import scroll.DelayedScrollRunnable

// Focus and scroll actions posted to the category screen's views
class CategoryFocusTask(
    val fragment: CategoryFragment,
    val mode: Int
) : Runnable {
    /**
     * Each mode is a separate posted action; callers pick one by number, so renumbering a branch
     * changes what every poster of that number does.
     */
    override fun run() {
        when (mode) {
            0 -> {
                // Scroll to the last clicked category, or restore the saved scroll position
                with(fragment) {
                    binding?.let { binding ->
                        val layoutManager = binding.recycler.layoutManager as? LinearLayoutManager
                        
                        layoutManager?.let { lm ->
                            // If there's a last clicked category, scroll to it
                            lastClickedCategoryId?.let { categoryId ->
                                val position = adapter.currentList.indexOfFirst { it.id == categoryId }
                                // indexOfFirst returns -1 when the category is no longer in the
                                // current list, which drops through to the saved scroll position.
                                if (position >= 0) {
                                    lm.scrollToPositionWithOffset(position, 0)
                                    // The second scroll 100 ms later runs after the list has laid
                                    // out, so the first jump alone need not land the item exactly.
                                    binding.recycler.postDelayed(DelayedScrollRunnable(this, position, 2), 100)
                                    // Cleared so a later restore uses the saved scroll position
                                    // instead of jumping back to this category again.
                                    lastClickedCategoryId = null // Clear after use
                                    // Returns from run() entirely; without it the saved position
                                    // below would overwrite the jump to the clicked category.
                                    return // Exit early to avoid scrollPosition override
                                }
                            }
                            
                            // Otherwise fall back to the saved scroll position
                            if (scrollPosition > 0) {
                                lm.scrollToPositionWithOffset(scrollPosition, scrollOffset)
                            }
                        }
                    }
                }
            }
            1 -> {
                // Focus the header; if it refuses focus, use the fallback view
                with(fragment) {
                    val header = viewBinding.btnNotifications
                    // The fallback is only tried when a header exists and declined focus; a null
                    // header leaves focus where it is.
                    if (header != null && !header.requestFocus()) {
                        viewBinding.btnSettings.requestFocus()
                    }
                }
            }
            2 -> {
                // Focus the first featured item
                with(fragment) {
                    // findViewHolderForAdapterPosition is null until position 0 is laid out, in
                    // which case nothing gets focus.
                    viewBinding.recyclerFeatured
                        .findViewHolderForAdapterPosition(0)
                        ?.itemView
                        ?.requestFocus()
                }
            }
            3 -> {
                // Focus the first featured item
                with(fragment) {
                    viewBinding.recyclerFeatured
                        .findViewHolderForAdapterPosition(0)
                        ?.itemView
                        ?.requestFocus()
                }
            }
            4 -> {
                // Focus the first featured item, or scroll to the top if it isn't laid out
                with(fragment) {
                    val featuredItemView = viewBinding.recyclerFeatured
                        .findViewHolderForAdapterPosition(0)
                        ?.itemView

                    // When the first item has no view holder yet, scrolling to the top replaces
                    // focusing it.
                    if (featuredItemView != null) {
                        featuredItemView.requestFocus()
                    } else {
                        scrollToTop()
                    }
                }
            }
            5 -> {
                // Focus the first featured item, or scroll to the top if it isn't laid out
                with(fragment) {
                    val featuredItemView = viewBinding.recyclerFeatured
                        .findViewHolderForAdapterPosition(0)
                        ?.itemView

                    if (featuredItemView != null) {
                        featuredItemView.requestFocus()
                    } else {
                        scrollToTop()
                    }
                }
            }
            6 -> {
                // Focus the first category item
                with(fragment) {
                    viewBinding.recycler
                        .findViewHolderForAdapterPosition(0)
                        ?.itemView
                        ?.requestFocus()
                }
            }
            7 -> {
                // Scroll the featured row back to its start
                with(fragment) {
                    // The cast yields null for any other layout manager type, and then nothing
                    // scrolls.
                    val layoutManager = viewBinding.recyclerFeatured.layoutManager as? LinearLayoutManager
                    layoutManager?.let { lm ->
                    lm.scrollToPositionWithOffset(0, 0)
                    }
                }
            }
            else -> {
                // Scroll the featured row back to its start
                with(fragment) {
                    val layoutManager = viewBinding.recyclerFeatured.layoutManager as? LinearLayoutManager
                    layoutManager?.let { lm ->
                    lm.scrollToPositionWithOffset(0, 0)
                    }
                }
            }
        }
    }
}
