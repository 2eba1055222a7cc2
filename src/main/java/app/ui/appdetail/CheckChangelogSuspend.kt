/*
 * Checks whether the shown app has a changelog by fetching it for the fragment's app id through
 * the authenticated API client. It then launches a main-thread block on the given scope that shows
 * the button only when the status is "ok" and the entries are not empty. If any step throws, it
 * hides the button instead.
 */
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
            val api = ApiClientProvider.authApi()
            val appId = fragment.app.id
            val response = api.getChangelog(appId)

            val hasChangelog = response.status == "ok" && response.entries.isNotEmpty()

            scope.launch(Dispatchers.Main, block = UpdateChangelogButtonSuspend(fragment, hasChangelog))
        } catch (e: Exception) {
            Log.e("AppDetailFragment", "Failed to check changelog for button", e)
            scope.launch(Dispatchers.Main, block = HideChangelogButtonSuspend(fragment))
        }
    }
}
