/*
 * Binds each (code, display name) pair to a TextView row in the language dialog, marking as
 * selected the row whose code equals the stored language. Each row picks one of four background
 * drawables from its selected state and the TV flag. Every row gets its own LanguageSelectAction
 * for its code, passed to the click listener and, on TV only, to a key listener, so both routes
 * run the same change-or-dismiss logic. Rows are recycled, which is why binding resets all view
 * state before applying the current row's state.
 */
package settings.dialogs

import app.home.list.KeyActionListener
import category.DispatchClickListener
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravara.app.R
import com.bravara.app.ui.settings.SettingsFragment
import java.util.ArrayList

class LanguageAdapter(
    items: ArrayList<Pair<String, String>>,
    selectedLanguage: String,
    isTv: Boolean,
    fragment: SettingsFragment,
    dialog: AlertDialog,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = items
    /**
     * The stored language code; each row's code is compared with it to decide which row shows as
     * selected.
     */
    private val selectedLanguage = selectedLanguage
    private val isTv = isTv
    private val fragment = fragment
    private val dialog = dialog

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes the inflated row root is a TextView; any other root type throws
        // ClassCastException here.
        val itemView = holder.itemView as TextView
        val (code, name) = items[position]
        val isSelected = code == selectedLanguage
        with(itemView) {
            // A recycled view can still carry the activated, selected or hovered state and the
            // focus of a row bound earlier, so all of it is cleared before the current row's
            // values are set.
            isActivated = false
            this.isSelected = false
            isHovered = false
            clearFocus()
            // Rows take focus only on TV, where key presses move between them; on touch devices
            // they stay clickable but cannot be focused.
            isFocusable = isTv
            isFocusableInTouchMode = isTv
            isClickable = true
            isActivated = isSelected
            this.isSelected = isSelected
            text = name
            setTextColor(fragment.requireContext().getColor(R.color.bravara_text_primary))
            setTextSize(16f)
            // Example: the selected row on a phone gets bg_language_item_selected_selector_mobile,
            // while an unselected row on TV gets bg_language_item_selector_tv.
            setBackgroundResource(
                when {
                    isSelected && isTv -> {
                        R.drawable.bg_language_item_selected_selector_tv
                    }

                    isSelected && !isTv -> {
                        R.drawable.bg_language_item_selected_selector_mobile
                    }

                    !isSelected && isTv -> {
                        R.drawable.bg_language_item_selector_tv
                    }

                    else -> {
                        R.drawable.bg_language_item_selector_mobile
                    }
                },
            )

            val action =
                LanguageSelectAction(
                    code,
                    selectedLanguage,
                    fragment,
                    dialog,
                )
            setOnClickListener(
                DispatchClickListener(
                    1,
                    action,
                ),
            )

            if (isTv) {
                setOnKeyListener(KeyActionListener(2, action))
            } else {
                // Removes key handling explicitly on non-TV devices so a recycled view keeps no
                // key listener.
                setOnKeyListener(null)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the row's layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_language, parent, false)
        return LanguageViewHolder(view)
    }
}
