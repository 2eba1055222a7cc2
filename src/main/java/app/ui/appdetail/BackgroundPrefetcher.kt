package app.ui.appdetail

import app.license.RemoteConfigLoader
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the remote config in background
 */
suspend fun CoroutineScope.BackgroundPrefetcher(fragment: AppDetailFragment) {
        // Pre-load remote config in background
        val context = fragment.requireContext()
        // Context is captured before switching threads; the call suspends until loading finishes
        // but updates no UI.
        withContext(Dispatchers.IO) {
            RemoteConfigLoader.load(context)
        }
}
