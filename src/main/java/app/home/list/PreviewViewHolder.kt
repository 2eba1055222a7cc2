/*
 * Holds one preview row's image view, found once when the holder is created.
 */
package app.home.list

import android.view.View
import android.widget.ImageView
import com.bravara.app.AppResourceIds
import androidx.recyclerview.widget.RecyclerView

class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val previewView: ImageView = view.findViewById(AppResourceIds.id.imgPreview)
}
