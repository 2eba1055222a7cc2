package app.applist

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.SearchView
import com.bravara.app.ui.applist.AppListFragment
import text.StringUtils

/**
 * Text watcher dispatched by mode; the type of target depends on mode: AppListFragment for 0,
 * appcompat SearchView for 1, material SearchView otherwise.
 */
class SearchTextWatcher(
    private val mode: Int,
    private val target: Any
) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (mode) {
            // In mode 0 only afterTextChanged reacts.
            0 -> {}
            1 -> {
                val searchView = target as SearchView
                searchView.e0 = searchView.r.text
                val empty = TextUtils.isEmpty(searchView.e0)
                searchView.v(!empty)
                var visibility = View.GONE
                // z is shown only when d0 is set, T is not, and the text is empty; x is then
                // hidden.
                if (searchView.d0 && !searchView.T && empty) {
                    searchView.x.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                searchView.z.visibility = visibility
                searchView.r()
                searchView.u()
                // The result is discarded.
                charSequence.toString()
            }
            else -> (target as com.google.android.material.search.SearchView).m.visibility =
                if (charSequence.length > 0) View.VISIBLE else View.GONE
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val fragment = target as AppListFragment
                // A null Editable is treated as an empty query.
                val query = editable?.toString() ?: ""
                val clearButton = fragment.binding!!.clearSearchButton
                if (clearButton != null) {
                    // A blank query, including whitespace only, hides the clear button.
                    clearButton.visibility = if (StringUtils.isBlank(query)) View.GONE else View.VISIBLE
                }
                fragment.filterApps(query)
            }
            else -> {}
        }
    }
}
