package app.home.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.R

/**
 * Views are looked up once per holder, so item_app_list must contain all six ids or construction
 * throws.
 */
class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.txtName)
    val versionView: TextView = itemView.findViewById(R.id.txtVersion)
    val iconView: ImageView = itemView.findViewById(R.id.imgIcon)
    val newTag: TextView = itemView.findViewById(R.id.tagNew)
    val updatedTag: TextView = itemView.findViewById(R.id.tagUpdated)
    val comingSoonTag: TextView = itemView.findViewById(R.id.tagComingSoon)
}
