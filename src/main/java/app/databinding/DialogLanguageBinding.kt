package app.databinding

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

/**
 * Views of the dialog_language layout, looked up by the settings screen when it builds the
 * language dialog.
 */
class DialogLanguageBinding(
    val btnClose: Button,
    val recyclerLanguages: RecyclerView,
)
