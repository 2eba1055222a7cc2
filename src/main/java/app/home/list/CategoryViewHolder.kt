/*
 * Holds a category row's name, subtitle and lock views, looked up once by id when the holder is
 * built, for CategoryAdapter to fill.
 */
package app.home.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.R

class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameView: TextView = itemView.findViewById(R.id.txtName)
    val subtitleView: TextView = itemView.findViewById(R.id.txtSubtitle)
    val lockView: ImageView = itemView.findViewById(R.id.imgLock)
}
