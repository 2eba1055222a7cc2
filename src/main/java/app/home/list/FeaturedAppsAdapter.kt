/*
 * Binds featured app entries to grid cells: each bind fills in the name, shows or hides four
 * status tags, starts an icon load, and attaches click, touch and key listeners. On tablets,
 * creation shrinks the inflated cell, its name text and its direct-child icons once, and each bind
 * restyles the visible tags to match. The icon load callbacks and onViewRecycled share the icon
 * view's tag as a marker of which URL the view currently wants, so late results for a reused cell
 * are dropped. Only the first item can carry a key listener.
 */
package app.home.list

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import category.CategoryFocusAction
import category.CategorySelectionAction
import app.license.DeviceUtils
import com.bravara.app.AppResourceIds
import com.bravara.app.model.AppResponse
import androidx.recyclerview.widget.ListAdapter
import widgets.RoundedOutlineProvider

/**
 * Both callbacks are reached through this adapter, which is handed to the listeners set in
 * onBindViewHolder. When onKeyEvent is null, no cell gets a key listener.
 */
class FeaturedAppsAdapter(
    val onItemClick: CategorySelectionAction,
    @JvmField
    val onKeyEvent: CategoryFocusAction?
) : ListAdapter<AppResponse, AppGridViewHolder>(ItemDiffCallback(2)) {

    /**
     * Tag visibility, the icon tag and the key listener are each set on both branches of their
     * choice because holders are reused and would otherwise keep the previous app's state.
     */
    override fun onBindViewHolder(holder: AppGridViewHolder, position: Int) {
        val app = getItem(position)
        holder.nameView.text = app.name

        val isNew = app.isNew == 1
        // An explicit flag of 1 wins. Otherwise the tag shows only while updateExpiresAt lies in
        // the future, so a timestamp an hour ahead gives true and one an hour past gives false.
        // Null, blank or unparseable values give false.
        val hasActiveUpdate = if (app.hasActiveUpdate == 1) {
            true
        } else {
            val updateExpiresAt = app.updateExpiresAt
            if (!updateExpiresAt.isNullOrBlank()) {
                try {
                    // The pattern has no zone, so the text is read in the device's default time
                    // zone.
                    val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                    val expiresDate = dateFormat.parse(updateExpiresAt)
                    expiresDate?.after(java.util.Date()) ?: false
                } catch (_: Exception) {
                    false
                }
            } else {
                false
            }
        }
        val isComingSoon = app.isComingSoon == 1
        val isFeatured = app.isFeatured == 1

        holder.newTag.visibility = if (isNew) View.VISIBLE else View.GONE
        holder.updatedTag.visibility = if (hasActiveUpdate) View.VISIBLE else View.GONE
        holder.comingSoonTag.visibility = if (isComingSoon) View.VISIBLE else View.GONE
        holder.featuredTag.visibility = if (isFeatured) View.VISIBLE else View.GONE

        // Apply tablet-specific tag styling - smaller to match scaled text
        if (DeviceUtils.isTablet(holder.itemView.context)) {
            // Only tags made visible above are restyled, and toInt truncates. For example, at
            // density 1.5 the padding becomes 3px on every side (3.75 and 3.0 truncated) and the
            // end margin becomes 2px.
            val density = holder.itemView.context.resources.displayMetrics.density
            val tags = listOf(holder.newTag, holder.updatedTag, holder.comingSoonTag, holder.featuredTag)
            tags.forEach { tag ->
                if (tag.visibility == View.VISIBLE) {
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.4f)
                    // Further reduce padding for compact tags
                    tag.setPadding(
                        (2.5f * density).toInt(),
                        (2f * density).toInt(),
                        (2.5f * density).toInt(),
                        (2f * density).toInt()
                    )
                    // Reduce margin between tags
                    val layoutParams = tag.layoutParams as? ViewGroup.MarginLayoutParams
                    if (layoutParams != null) {
                        layoutParams.marginEnd = (1.5f * density).toInt() // Smaller spacing between tags
                        // Reassigning layoutParams requests a new layout; editing the object in
                        // place alone would not.
                        tag.layoutParams = layoutParams
                    }
                }
            }
            
            // Force horizontal layout for tags - prevent vertical stacking
            val tagContainer = holder.itemView.findViewById<android.view.ViewGroup>(AppResourceIds.id.tagContainer)
            // This check skips the block when the container is missing or is another ViewGroup
            // type. The cast below likewise skips tags whose params are not LinearLayout params.
            if (tagContainer is android.widget.LinearLayout) {
                tagContainer.orientation = android.widget.LinearLayout.HORIZONTAL
                tagContainer.isBaselineAligned = false
                // Ensure each tag fits its content
                tags.forEach { tag ->
                    if (tag.visibility == View.VISIBLE) {
                        val params = tag.layoutParams as? android.widget.LinearLayout.LayoutParams
                        if (params != null) {
                            // Zero weight with WRAP_CONTENT width makes each visible tag take its
                            // measured width instead of a share of the row by weight.
                            params.weight = 0f // No weight - fit content
                            params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT // Fit content
                            tag.layoutParams = params
                        }
                    }
                }
            }
        }

        val iconView = holder.iconView
        // The placeholder is set before loading so a reused cell never shows the prior app's icon
        // while the new one loads. The tag records which URL this view now expects.
        iconView.setImageResource(AppResourceIds.drawable.placeholder_icon)
        val iconUrl = app.icon
        iconView.tag = iconUrl
        if (!iconUrl.isNullOrBlank()) {
            iconView.tag = iconUrl
            val imageLoader = coil.Coil.imageLoader(iconView.context)
            val request = coil.request.ImageRequest.Builder(iconView.context)
                .data(iconUrl)
                .target(iconView)
                .crossfade(true)
                .placeholder(AppResourceIds.drawable.placeholder_icon)
                .error(AppResourceIds.drawable.placeholder_icon)
                .size(coil.size.ViewSizeResolver(iconView))
                .listener(
                    onError = { _, throwable ->
                        val throwableClassName = throwable::class.java.name
                        val message = throwable.javaClass.name
                        val isCanceled = message?.contains("Canceled", ignoreCase = true) == true ||
                            throwableClassName.contains("ImageRequestCanceledException", ignoreCase = true)
                        if (!isCanceled && iconView.tag == iconUrl) {
                            // Reached only when the exception class name lacks "Canceled" and the
                            // view still expects this URL. A cancelled request, or a cell rebound
                            // to another app, leaves the view untouched.
                            iconView.tag = iconUrl
                            iconView.setImageResource(AppResourceIds.drawable.placeholder_icon)
                        }
                    },
                    onSuccess = { _, _ ->
                        if (iconView.tag == iconUrl) {
                            // Runs only if the tag still matches, meaning the cell has not been
                            // rebound or recycled since this request started.
                            iconView.setImageDrawable(iconView.drawable)
                        }
                    }
                )
                .build()
            // enqueue returns at once and the result arrives in a later main-thread callback,
            // which is why both callbacks compare the tag first.
            imageLoader.enqueue(request)
        } else {
            // Clearing the tag makes any callback still pending from this cell's earlier URL fail
            // its tag check.
            iconView.tag = null
        }

        val itemView = holder.itemView
        // A new listener is built with this adapter and the bound app on every bind, so a reused
        // cell never reports the previous app.
        itemView.setOnClickListener(ItemClickListener(2, this@FeaturedAppsAdapter, app))
        itemView.setOnTouchListener(ScaleTouchListener(2))
        // The bound position is stored on itemView's tag, separate from the icon view's URL tag.
        itemView.tag = position
        // Set key listener on first item
        if (position == 0 && onKeyEvent != null) {
            itemView.setOnKeyListener(KeyActionListener(1, this@FeaturedAppsAdapter))
        } else {
            // Cleared for every other position because a reused holder that last showed the first
            // item would otherwise keep its key listener.
            itemView.setOnKeyListener(null)
        }
    }

    /**
     * All size changes happen here once per inflated cell, not per bind, so recycled cells keep
     * their adjusted sizes without being scaled again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppGridViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layout = AppResourceIds.layout.item_featured_app
        val view = inflater.inflate(layout, parent, false)
        val holder = AppGridViewHolder(view)
        
        // Apply TV scaling for layout and text size reduction
        if (DeviceUtils.isTablet(parent.context)) {
            if (DeviceUtils.isTablet(view.context)) {
                // Get the app name TextView
                val nameTextView = view.findViewById<android.widget.TextView>(AppResourceIds.id.txtName)
                // Store original text size in SP before scaling (if it exists)
                val originalTextSizeSp = nameTextView?.let { 
                    // textSize is in pixels, and dividing by scaledDensity recovers sp, read
                    // before scaleViewTree runs. For example, 42px at scaledDensity 3 gives 14sp.
                    val textSize = it.textSize
                    val context = it.context
                    // Convert stored pixel size back to SP
                    val scaledDensity = context.resources.displayMetrics.scaledDensity
                    textSize / scaledDensity
                }
                
                // Apply layout scaling (35% smaller total = 65% of original)
                DeviceUtils.scaleViewTree(view, 0.65f)
                
                // Additional 30% width reduction to make the box smaller
                val layoutParams = view.layoutParams
                // Only positive widths are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                // left alone. A 300px width at this point becomes 210px.
                if (layoutParams != null && layoutParams.width > 0) {
                    layoutParams.width = (layoutParams.width * 0.70f).toInt()
                    view.layoutParams = layoutParams
                }
                
                // Apply text size scaling (65% of original size plus 0.5sp)
                // Done after scaleView
                if (nameTextView != null && originalTextSizeSp != null) {
                    // For example, 14sp becomes 14 × 0.65 + 0.5 = 9.6sp. Setting it in sp keeps it
                    // following the user's font scale.
                    nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, originalTextSizeSp * 0.65f + 0.5f)
                }
                
                // Also scale the icon specifically
                if (view is android.view.ViewGroup) {
                    // Only direct children are scanned, so an ImageView nested deeper is not
                    // resized by this loop. Fixed sizes shrink, for example 100×100px to 65×65px;
                    // WRAP_CONTENT and MATCH_PARENT sizes are skipped.
                    for (i in 0 until view.childCount) {
                        val child = view.getChildAt(i)
                        if (child is android.widget.ImageView) {
                            // Apply smaller scaling for icon only
                            val iconParams = child.layoutParams
                            if (iconParams != null && iconParams.width > 0 && iconParams.height > 0) {
                                iconParams.width = (iconParams.width * 0.65f).toInt()
                                iconParams.height = (iconParams.height * 0.65f).toInt()
                                child.layoutParams = iconParams
                            }
                        }
                    }
                }
            }
        }
        
        // Apply rounded corners to icon
        val radius = 12f * parent.context.resources.displayMetrics.density
        holder.iconView.outlineProvider = RoundedOutlineProvider(radius, 1)
        holder.iconView.clipToOutline = true
        
        return holder
    }

    override fun onViewRecycled(holder: AppGridViewHolder) {
        // Clearing the icon tag on recycle makes callbacks from loads started for this cell fail
        // their tag check, so they cannot overwrite the view later.
        holder.iconView.tag = null
    }
}
