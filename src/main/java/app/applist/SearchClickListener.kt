/*
 * Routes clicks on the app list screen by mode: 0 shows or hides the search bar, 1 empties the
 * query, and any other value navigates up. Hiding the bar clears the text, filters with an empty
 * query so every app shows again, and closes the keyboard. Showing it starts a chain of posts:
 * mode 0 of AppListRunnable focuses the field, then posts mode 1 to raise the keyboard.
 */
package app.applist

import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bravara.app.ui.applist.AppListFragment
import androidx.navigation.fragment.NavHostFragment

class SearchClickListener(
    private val fragment: AppListFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> toggleSearch(fragment)
            1 -> clearSearch(fragment)
            else -> navigateBack(fragment)
        }
    }

    private fun toggleSearch(fragment: AppListFragment) {
        if (fragment.binding!!.searchContainer.visibility == View.VISIBLE) {
            fragment.binding!!.searchContainer.visibility = View.GONE
            fragment.binding!!.edtSearch.text?.clear()
            fragment.filterApps("")
            val inputMethodManager = fragment.requireContext().getSystemService(InputMethodManager::class.java)
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(fragment.binding!!.edtSearch.windowToken, 0)
            }
        } else {
            fragment.binding!!.searchContainer.visibility = View.VISIBLE
            // Posted so the focus request runs after this click returns, once the container is
            // visible.
            fragment.binding!!.searchContainer.post(AppListRunnable(fragment, 0))
        }
    }

    private fun clearSearch(fragment: AppListFragment) {
        fragment.binding!!.edtSearch.text?.clear()
        fragment.filterApps("")
        fragment.binding!!.edtSearch.requestFocus()
    }

    private fun navigateBack(fragment: AppListFragment) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
