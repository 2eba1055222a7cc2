/*
 * Runs when a row in the language dialog is picked. Picking the current language only dismisses
 * the dialog. Any other code is saved under selected_language in bravara_prefs; then the dialog is
 * dismissed, the language is applied and the activity is recreated so its screens rebuild.
 */
package settings.dialogs

import app.license.DeviceUtils
import com.bravara.app.ui.settings.SettingsFragment
import android.app.AlertDialog
import android.content.Context

class LanguageSelectAction(
    languageCode: String,
    currentLanguage: String,
    fragment: SettingsFragment,
    dialog: AlertDialog,
) : () -> Unit {
    private val languageCode = languageCode
    private val currentLanguage = currentLanguage
    private val fragment = fragment
    private val dialog = dialog

    override fun invoke() {
        if (languageCode ==
            currentLanguage
        ) {
            dialog.dismiss()
            return
        }
        val context = fragment.requireContext()
        context.getSharedPreferences("bravara_prefs", Context.MODE_PRIVATE).edit().putString("selected_language", languageCode).apply()
        dialog.dismiss()
        DeviceUtils.applyLanguage(fragment.requireContext(), languageCode)
        fragment.requireActivity().recreate()
    }
}
