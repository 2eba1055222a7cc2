package settings.dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder for one language row; the row view is the TextView that LanguageAdapter binds.
 */
class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view)
