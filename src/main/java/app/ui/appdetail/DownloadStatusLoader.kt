package app.ui.appdetail

import app.license.RemoteConfigLoader
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the remote config, then updates the download button state
 */
suspend fun CoroutineScope.DownloadStatusLoader(fragment: AppDetailFragment) {
        // Pre-load remote config in background
        val context = fragment.requireContext()
        // Runs off the main thread and finishes before the button update, so ButtonStateUpdater
        // reads the freshly loaded config.
        withContext(Dispatchers.IO) {
            RemoteConfigLoader.load(context)
        }

        // Update button state on main thread
        launch(Dispatchers.Main) {
            // Touches views, so it must run on Main; requireContext inside throws if the fragment
            // is detached by then.
            ButtonStateUpdater(fragment)
        }
}
