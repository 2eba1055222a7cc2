/*
 * Routes a click by kind. Kinds 0 to 2 pass the item captured at bind time to an adapter's
 * callback. Kinds 3 and 4 look the item up from the holder's current position. Any other kind
 * clears the app-list cache from the settings screen. target and payload are untyped, so each
 * branch casts them to fixed types, and a pair that does not match its kind throws
 * ClassCastException at click time.
 */
package app.home.list

import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.R
import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse
import com.bravara.app.ui.settings.SettingsFragment
import util.ToastUtils
import app.license.AppListCache

// kind selects which adapter (or screen) and item type this listener serves
class ItemClickListener(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as AppListAdapter).onItemClick.invoke(payload as AppResponse)
            1 -> (target as CategoryAdapter).onCategoryClick.invoke(payload as CategoryResponse)
            2 -> (target as FeaturedAppsAdapter).onItemClick.invoke(payload as AppResponse)
            3 -> {
                val holder = target as NotificationViewHolder
                val adapter = payload as NotificationsAdapter
                // The position is read at click time, not bind time, so it follows later list
                // changes. NO_POSITION, for example after the item was removed, makes the click do
                // nothing.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val notification = adapter.currentList[position]
                    adapter.onItemClick(notification)
                }
            }
            4 -> {
                val holder = target as PreviewViewHolder
                val adapter = payload as PreviewAdapter
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // With no preview callback set, the click is ignored.
                    adapter.onPreviewClick?.let { callback ->
                        val url = adapter.getItem(position)
                        callback(url)
                    }
                }
            }
            else -> {
                val fragment = target as SettingsFragment
                val dialog = payload as AlertDialog
                // All three cache parts are cleared before the toast, so the next list load
                // refetches featured apps, categories and each category's apps.
                AppListCache.featuredApps = null
                AppListCache.categories = null
                AppListCache.appsByCategory.clear()
                ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.cache_cleared))
                dialog.dismiss()
            }
        }
    }
}
