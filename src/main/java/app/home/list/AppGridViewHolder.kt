/*
 * Holds one app grid tile's views: the name, the icon and four tag labels. Each is looked up by id
 * once, when the holder is built, so binding code and GridIconListener can use them directly.
 */
package app.home.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.R

class AppGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.txtName)
    val iconView: ImageView = itemView.findViewById(R.id.imgIcon)
    val newTag: TextView = itemView.findViewById(R.id.tagNew)
    val updatedTag: TextView = itemView.findViewById(R.id.tagUpdated)
    val comingSoonTag: TextView = itemView.findViewById(R.id.tagComingSoon)
    val featuredTag: TextView = itemView.findViewById(R.id.tagFeatured)
}
