/*
 * DiffUtil callback shared by the list adapters. kind chooses which id field decides whether two
 * items are the same entry. Content equality always uses ==, so any difference that equals detects
 * causes a rebind.
 */
package app.home.list

import androidx.recyclerview.widget.DiffUtil
import app.inapp.InAppNotification
import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse

class ItemDiffCallback<T : Any>(
    private val kind: Int,
) : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = matches(kind, oldItem, newItem)

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    companion object {
        fun matches(kind: Int, oldItem: Any, newItem: Any): Boolean {
            return when (kind) {
                0 -> (oldItem as AppResponse).id == (newItem as AppResponse).id
                1 -> (oldItem as CategoryResponse).id == (newItem as CategoryResponse).id
                2 -> (oldItem as AppResponse).id == (newItem as AppResponse).id
                3 -> (oldItem as InAppNotification).id == (newItem as InAppNotification).id
                else -> oldItem == newItem
            }
        }
    }
}
