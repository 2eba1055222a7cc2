/*
 * Builds and shows a changelog dialog for the fragment's app, then records the first changelog
 * entry as seen. show inflates the layout, requires three views, and renders every entry through
 * AppDetailAction. It creates the AlertDialog from the fragment's context, so it must run while
 * the fragment is attached. Closing goes through dismiss, which triggers DismissResetListener.
 */
package app.ui.appdetail

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bravara.app.R
import com.bravara.app.model.ChangelogResponse
import com.bravara.app.ui.appdetail.AppDetailFragment
import java.text.SimpleDateFormat
import java.util.Locale

class ChangelogDialog(
    private val changelog: ChangelogResponse,
    private val fragment: AppDetailFragment
) {
    fun show() {
        val entries = changelog.entries

        val dialogView = LayoutInflater.from(fragment.requireContext())
            .inflate(R.layout.dialog_changelog, null)

        // A missing view throws at once with the resource name, before any dialog exists.
        val btnClose = dialogView.findViewById<Button>(R.id.btnClose)
            ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.btnClose))
        val txtChangelogContent = dialogView.findViewById<TextView>(R.id.txtChangelogContent)
            ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.txtChangelogContent))
        val txtTitle = dialogView.findViewById<TextView>(R.id.txtTitle)
            ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.txtTitle))
        val dialogLayout = dialogView as LinearLayout

        txtTitle.text = fragment.getString(R.string.changelog_title, fragment.app.name)

        // Populate changelog content
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Each entry becomes the bullet line of AppDetailAction kind 1 (date as yyyy-MM-dd). Entries
        // are separated by a blank line. An empty list leaves the text empty.
        val changelogText = entries.joinToString("\n\n") { entry ->
            AppDetailAction(1, dateFormat).invoke(entry) as String
        }

        txtChangelogContent.text = changelogText

        val dialog = AlertDialog.Builder(fragment.requireContext(), R.style.BravaRaDialogTheme)
            .setView(dialogView)
            .create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The window stays non-focusable while show attaches it and is made focusable right after,
        // so it takes no focus during showing but can take it before btnClose.requestFocus runs.
        dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        // Dismissal by the close button or by any other means reaches DismissResetListener.
        dialog.setOnDismissListener(DismissResetListener(fragment))

        btnClose.requestFocus()

        // Mark this changelog as seen in SharedPreferences
        if (entries.isNotEmpty()) {
            // The stored value is createdAt and title joined by an underscore, kept per app id.
            // apply writes asynchronously, and an empty list leaves any earlier value in place.
            val latestEntry = entries[0]
            val prefs = fragment.requireContext().getSharedPreferences("bravara_changelog", Context.MODE_PRIVATE)
            val key = "seen_changelog_${fragment.app.id}"
            prefs.edit().putString(key, "${latestEntry.createdAt}_${latestEntry.title}").apply()
        }
    }
}
