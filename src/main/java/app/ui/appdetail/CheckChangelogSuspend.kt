package app.ui.appdetail

import android.util.Log
import api.ApiClientProvider
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckChangelogSuspend(private val fragment: AppDetailFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val changelogRepository = ApiClientProvider.authApi()
            val query = fragment.app.id
            val report = changelogRepository.getChangelog(query)

            // The button appears only when status is "ok" and there is at least one entry.
            val hasChangelog = report.status == "ok" && report.entries.isNotEmpty()

            scope.launch(Dispatchers.Main, block = UpdateChangelogButtonSuspend(fragment, hasChangelog))
        } catch (e: Exception) {
            Log.e("AppDetailFragment", "Failed to check changelog for button", e)
            scope.launch(Dispatchers.Main, block = HideChangelogButtonSuspend(fragment))
        }
    }
}
