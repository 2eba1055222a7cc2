/*
 * Filters the fragment's app list after each change to the search text. Only mode 0 acts, and only
 * in afterTextChanged, so the other callbacks do nothing. A null Editable is treated as an empty
 * query, which matches every app.
 */
package app.applist

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.SearchView
import com.bravara.app.R
import com.bravara.app.ui.applist.AppListFragment

/**
 * Text watcher dispatched by mode; target is the AppListFragment whose list mode 0 filters.
 */
class SearchTextWatcher(
    private val mode: Int,
    private val target: Any
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {}
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                // In mode 0, target must be an AppListFragment, or this cast throws.
                val fragment = target as AppListFragment
                val query = editable?.toString() ?: ""
                val clearButton = fragment.binding!!.btnClearSearch
                if (clearButton != null) {
                    // A blank query, including whitespace only, hides the clear button and its word.
                    clearButton.visibility = if (query.isBlank()) View.GONE else View.VISIBLE
                    // The label copies the button's visibility, and the safe call skips it when
                    // the layout lacks that view.
                    fragment.binding!!.root.findViewById<View>(R.id.labelClearSearch)?.visibility = clearButton.visibility
                }
                fragment.filterApps(query)
            }
            else -> {}
        }
    }
}
