/*
 * Handles a click on a list item, with mode deciding the item type. In mode 0 the item is a
 * CategoryResponse. Its id is stored on the fragment, and it opens at once when pinProtected is 0;
 * otherwise a PIN dialog is shown whose OK button hands the input to CategorySubmitListener. In
 * any other mode the item is an AppResponse. It is copied into an AppModel and passed in a Bundle
 * to the app detail destination.
 */
package category

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import com.bravara.app.R
import com.bravara.app.model.AppModel
import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse
import com.bravara.app.ui.category.CategoryFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.navigation.fragment.NavHostFragment

// Click handling for category items (mode 0) and app items (other modes)
class CategorySelectionAction(
    val fragment: CategoryFragment,
    val mode: Int
) : (Any) -> Unit {
    override fun invoke(selected: Any) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException for any other type; after it, selected is
                // smart-cast to CategoryResponse for the rest of the branch.
                selected as CategoryResponse

                // Store the clicked category ID for focus restoration
                fragment.lastClickedCategoryId = selected.id

                // Only exactly 0 skips the PIN; any other value, such as 1, leads to the dialog.
                if (selected.pinProtected == 0) {
                    fragment.openCategory(selected)
                } else {
                    // The view is inflated with a null parent because the dialog attaches it later
                    // through setView.
                    val pinDialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(R.layout.dialog_pin, null)

                    val pinInput = pinDialogView.findViewById<EditText>(R.id.editPin)

                    val dialog = MaterialAlertDialogBuilder(fragment.requireContext())
                        .setView(pinDialogView)
                        .create().apply {
                            // A transparent window background leaves the dialog's look to the
                            // inflated layout.
                            window?.setBackgroundDrawableResource(android.R.color.transparent)
                        }

                    // OK passes the input field, the dialog, the fragment and the selected
                    // category to CategorySubmitListener.
                    pinDialogView.findViewById<Button>(R.id.btnOk)
                        .setOnClickListener(CategorySubmitListener(pinInput, dialog, fragment, selected))

                    // Cancel only dismisses the dialog; lastClickedCategoryId stays set from the
                    // click.
                    pinDialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.show()
                }
            }
            else -> {
                // The cast throws ClassCastException if the item is not an AppResponse, so the
                // mode must match the adapter's item type.
                selected as AppResponse
                // A null description or icon becomes an empty string and a null hasActiveUpdate
                // becomes 0; isUpdated keeps the raw nullable value.
                val appModel = AppModel(
                    id = selected.id,
                    name = selected.name,
                    description = selected.description ?: "",
                    version = selected.version,
                    icon = selected.icon ?: "",
                    preview1 = selected.preview1,
                    preview2 = selected.preview2,
                    preview3 = selected.preview3,
                    apkUrl = selected.apkUrl,
                    isFeatured = selected.isFeatured,
                    isNew = selected.isNew,
                    hasActiveUpdate = selected.hasActiveUpdate ?: 0,
                    isComingSoon = selected.isComingSoon,
                    isUpdated = selected.isUpdated,
                    latestChangelog = selected.latestChangelog,
                    updateExpiresAt = selected.updateExpiresAt,
                    downloadsEnabled = selected.downloadsEnabled,
                    downloadsDisabledMessage = selected.downloadsDisabledMessage
                )

                // The detail destination receives the model under the key "appModel".
                val bundle = Bundle().apply {
                    putParcelable("appModel", appModel)
                }

                // Navigates through the fragment's NavController with no NavOptions; navigate
                // throws if the current destination has no such action.
                NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_category_to_appDetail, bundle, null)
            }
        }
    }
}
