package databinding

import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Views of layout fragment_app_list, named after their ids. AppListFragment looks the views up
 * itself and passes them to this constructor; btnClearSearch is the one view the layout may lack.
 */
class AppListBinding(
    val root: LinearLayout,
    val btnBack: ImageButton,
    val btnClearSearch: ImageButton?,
    val btnSearch: ImageButton,
    val edtSearch: EditText,
    val emptyState: LinearLayout,
    val recycler: RecyclerView,
    val searchContainer: LinearLayout,
    val txtEmpty: TextView,
    val txtEmptyHint: TextView,
    val txtTitle: TextView
)
