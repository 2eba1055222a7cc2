package databinding

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Views of layout fragment_category, named after their ids. CategoryFragment looks the views up
 * itself (failing with the id name when one is missing) and passes them to this constructor.
 */
class CategoryBinding(
    val root: LinearLayout,
    val btnNotifications: ImageButton,
    val btnSettings: ImageButton,
    val emptyState: LinearLayout,
    val featuredAppsContainer: LinearLayout,
    val recycler: RecyclerView,
    val recyclerFeatured: RecyclerView,
    val txtNotifBadge: TextView
)
