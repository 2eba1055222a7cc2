/*
 * Binds CategoryResponse items into category rows. A blank subtitle is hidden, and PIN-protected
 * categories show a lock icon. Click, touch and focus events go through the shared listener
 * classes with kind 1. A key listener is attached only to the first row, and only when keyListener
 * is non-null.
 */
package app.home.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.bravara.app.R
import com.bravara.app.model.CategoryResponse
import category.CategoryFocusAction
import category.CategorySelectionAction

class CategoryAdapter(
    val onCategoryClick: CategorySelectionAction,
    @JvmField
    val keyListener: CategoryFocusAction?,
) : ListAdapter<CategoryResponse, CategoryViewHolder>(ItemDiffCallback(1)) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = getItem(position)
        holder.nameView.text = item.name
        val subtitleView = holder.subtitleView
        val subtitle = item.subtitle
        if (subtitle.isNullOrBlank()) {
            subtitleView.text = ""
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.text = item.subtitle
            subtitleView.visibility = View.VISIBLE
        }
        val pinProtected = item.pinProtected == 1
        // INVISIBLE, unlike GONE, keeps the lock's space, so rows with and without a lock lay out
        // the same way.
        holder.lockView.visibility = if (pinProtected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener(ItemClickListener(1, this, item))
        holder.itemView.setOnTouchListener(ScaleTouchListener(1))
        holder.itemView.setOnFocusChangeListener(ScaleFocusListener(1))
        holder.itemView.tag = position
        if (position == 0 && keyListener != null) {
            holder.itemView.setOnKeyListener(KeyActionListener(0, this))
        } else {
            // Holders are reused, so this is cleared explicitly; otherwise a holder first bound at
            // position 0 would keep its key listener at other positions.
            holder.itemView.setOnKeyListener(null)
        }
    }
}
