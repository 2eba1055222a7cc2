package app.home.list

import android.view.View
import android.widget.ImageView
import com.bravara.app.AppResourceIds
import recycler.ItemViewHolder

/**
 * Holds the preview image view.
 */
class PreviewViewHolder(view: View) : ItemViewHolder(view) {
    val previewView: ImageView = view.findViewById(AppResourceIds.id.imgPreview)
}
