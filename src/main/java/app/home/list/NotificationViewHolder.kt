/*
 * Caches the title, body, time and icon views of one notification row, looked up once per inflated
 * row rather than on every bind.
 */
package app.home.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravara.app.AppResourceIds
import androidx.recyclerview.widget.RecyclerView

class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById(AppResourceIds.id.txtTitle)
    val bodyView: TextView = view.findViewById(AppResourceIds.id.txtBody)
    val timeView: TextView = view.findViewById(AppResourceIds.id.txtTime)
    val iconView: ImageView = view.findViewById(AppResourceIds.id.imgIcon)
}
