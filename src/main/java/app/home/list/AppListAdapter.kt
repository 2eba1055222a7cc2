/*
 * Binds AppResponse items into list rows. Each row gets a name, an optional version line, three
 * status tags and an icon that Coil loads asynchronously. The icon URL is stored in the
 * ImageView's tag when the row is bound and cleared when the row is recycled. AppIconListener
 * checks that tag when a load ends, to tell whether the row has since been bound to another item.
 * Click, touch and focus events go to the shared listener classes with kind 0, and
 * ItemClickListener maps kind 0 to onItemClick.
 */
package app.home.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import coil.Coil
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.bravara.app.R
import com.bravara.app.model.AppResponse
import app.ui.appdetail.AppDetailAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import widgets.RoundedOutlineProvider

class AppListAdapter(
    val onItemClick: AppDetailAction,
) : ListAdapter<AppResponse, AppViewHolder>(ItemDiffCallback(0)) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_app_list, parent, false)
        val holder = AppViewHolder(view)
        // The corner radius is 12 dp converted to pixels, so density 2.0 gives 24 px. Setting
        // clipToOutline is what makes the rounded outline cut the icon's corners.
        val radius = parent.context.resources.displayMetrics.density * 12f
        holder.iconView.outlineProvider = RoundedOutlineProvider(radius, 0)
        holder.iconView.clipToOutline = true
        return holder
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item = getItem(position)
        holder.nameView.text = item.name
        val iconUrl = item.icon
        holder.versionView.text = if (!item.version.isNullOrBlank()) {
            holder.itemView.context.getString(R.string.version, item.version)
        } else {
            ""
        }
        val isNew = item.isNew == 1
        // A row counts as updated when the flag is 1 or when updateExpiresAt lies in the future.
        // For example, hasActiveUpdate 0 with updateExpiresAt "2099-01-01T00:00:00" still shows
        // the tag.
        val isUpdated = item.hasActiveUpdate == 1 || (!item.updateExpiresAt.isNullOrBlank() && isFuture(item.updateExpiresAt))
        val isComingSoon = item.isComingSoon == 1
        holder.newTag.visibility = if (isNew) View.VISIBLE else View.GONE
        holder.updatedTag.visibility = if (isUpdated) View.VISIBLE else View.GONE
        holder.comingSoonTag.visibility = if (isComingSoon) View.VISIBLE else View.GONE
        val iconView = holder.iconView
        // The placeholder is set first, so a reused row never shows the previous item's icon while
        // the new request runs.
        iconView.setImageResource(R.drawable.placeholder_icon)
        iconView.tag = iconUrl
        // A null or blank URL skips loading and leaves the placeholder with no tag.
        if (iconUrl.isNullOrBlank()) {
            iconView.tag = null
        } else {
            iconView.tag = iconUrl
            val loader = Coil.imageLoader(iconView.context)
            val request = ImageRequest.Builder(iconView.context)
                .data(iconUrl)
                .target(iconView)
                .apply {
                    crossfade(true)
                    placeholder(R.drawable.placeholder_icon)
                    error(R.drawable.placeholder_icon)
                    size(ViewSizeResolver(iconView))
                    listener(
                        AppIconListener(
                            holder = holder,
                            iconTag = iconUrl,
                            successHolder = holder,
                            successTag = iconUrl,
                        )
                    )
                }
                .build()
            loader.enqueue(request)
        }
        holder.itemView.setOnClickListener(ItemClickListener(0, this, item))
        holder.itemView.setOnTouchListener(ScaleTouchListener(0))
        holder.itemView.setOnFocusChangeListener(ScaleFocusListener(0))
    }

    /**
     * Clearing the tag makes any load still running for this holder fail the listener's tag check,
     * so the icon goes back to the placeholder.
     */
    override fun onViewRecycled(holder: AppViewHolder) {
        holder.iconView.tag = null
    }

    private fun isFuture(dateText: String): Boolean {
        return try {
            // No time zone is set, so the text is read in the device's default zone. Text that
            // does not fit the pattern throws, and the catch treats it as not in the future.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val date = format.parse(dateText)
            // If parse returns null, the comparison is false, so the date counts as not in the
            // future.
            date?.after(Date()) == true
        } catch (_: Exception) {
            false
        }
    }
}
