/*
 * Shows preview images from plain URL strings: each bind loads one image through
 * ImageLoaderHelper, rounds its corners, and sets click and focus-scaling listeners on its row.
 */
package app.home.list

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.appdetail.AppDetailAction
import app.license.ImageLoaderHelper
import com.bravara.app.AppResourceIds
import androidx.recyclerview.widget.ListAdapter
import widgets.RoundedOutlineProvider

class PreviewAdapter(
    val onPreviewClick: AppDetailAction
) : ListAdapter<String, PreviewViewHolder>(ItemDiffCallback(4)) {

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val imageUrl = getItem(position)
        val imageView = holder.previewView
        ImageLoaderHelper.loadImage(imageUrl, imageView, true)
        
        val itemView = holder.itemView
        val context = itemView.context
        val density = context.resources.displayMetrics.density
        // The 16dp corner radius is converted to pixels on each bind, for example 32px at density
        // 2.
        val radius = 16f * density
        imageView.outlineProvider = RoundedOutlineProvider(radius, 2)
        imageView.clipToOutline = true
        
        itemView.setOnClickListener(ItemClickListener(4, holder, this@PreviewAdapter))
        itemView.setOnFocusChangeListener(ScaleFocusListener(2))
        // The row can take focus from a D-pad or keyboard, but a touch does not give it focus,
        // since focusableInTouchMode is false.
        itemView.isFocusable = true
        itemView.isFocusableInTouchMode = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(AppResourceIds.layout.item_preview, parent, false)
        return PreviewViewHolder(view)
    }

    /** The preview URL at position; public for the row click listener. */
    public override fun getItem(position: Int): String = super.getItem(position)
}
