package app.ui.appdetail

import android.util.Log
import api.ApiClientProvider
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Checks changelog and shows it only if not seen before
 */
suspend fun CoroutineScope.ChangelogChecker(fragment: AppDetailFragment) {
        // Any failure, including a detached fragment in requireContext, is caught and only logged,
        // so the changelog is simply not shown.
        try {
            val response = ApiClientProvider.authApi().getChangelog(fragment.app.id)

            if (response.status == "ok" && response.entries.isNotEmpty()) {
                val latestEntry = response.entries[0]

                // Check if user has already seen this changelog entry
                val prefs = fragment.requireContext().getSharedPreferences("bravara_changelog", android.content.Context.MODE_PRIVATE)
                // Keyed per app id, so seeing one app's changelog does not hide another's.
                val seenKey = "seen_changelog_${fragment.app.id}"
                val lastSeenVersion = prefs.getString(seenKey, null)

                // Only show if this is a new changelog entry (different created_at + title)
                val currentVersion = "${latestEntry.createdAt}_${latestEntry.title}"
                // A null stored value, meaning never seen, also differs, so first visits show the
                // entry. Nothing here writes the key, so it repeats until something else stores
                // it.
                if (lastSeenVersion != currentVersion) {
                    // Show changelog on main thread
                    launch(Dispatchers.Main) {
                        fragment.showChangelog()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AppDetailFragment", "Failed to check changelog", e)
        }
}
