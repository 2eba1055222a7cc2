/*
 * Handles clicks on the app detail screen, with kind choosing the action: 0 navigates up, 1 tries
 * to download, and any other value reloads the details with loadDetails(false). The download path
 * first refreshes the install state on an IO coroutine, then checks three gates in order: the
 * global download setting, the app's own downloadsEnabled flag, and finally coming-soon status or
 * a missing APK URL. The first gate that fails shows a toast and stops. The download starts on the
 * view lifecycle scope only when all three pass.
 */
package app.ui.appdetail

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.license.ConfigStore
import util.ToastUtils
import com.bravara.app.AppResourceIds
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AppDetailFragment 的 View.OnClickListener 實作。
 * 以 [kind] 區分返回、下載與重新載入三種點擊行為，[fragment] 為建構時捕獲的 AppDetailFragment。
 */
class AppDetailClickListener(
    val fragment: AppDetailFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> fragment.findNavController().navigateUp()
            1 -> {
                // The install-state refresh is launched before the gates, so it runs even when the
                // download is refused.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { fragment.updateInstallState() }
                val downloadAllowed = ConfigStore.isDownloadsEnabled(fragment.requireActivity())
                val app = fragment.app
                // A null flag counts as enabled: null becomes 1, which gives true, while 0 gives
                // false.
                val downloadsEnabled = (app.downloadsEnabled ?: 1) == 1
                if (!downloadAllowed) {
                    val config = ConfigStore.loadRemoteConfig(fragment.requireActivity())
                    // The remote config's message is preferred, and the generic string resource is
                    // used when it is null.
                    val disabledMsg = config.downloadsDisabledMessage
                        ?: fragment.getString(AppResourceIds.string.downloads_temporarily_disabled)
                    // The toast is skipped when the fragment has no context.
                    fragment.context?.let { ToastUtils.showToast(it, disabledMsg) }
                    return
                }
                if (!downloadsEnabled) {
                    val customMsg = app.downloadsDisabledMessage
                        ?: fragment.getString(AppResourceIds.string.downloads_temporarily_disabled)
                    fragment.context?.let { ToastUtils.showToast(it, customMsg) }
                    return
                }
                // Coming-soon status blocks the download even when an APK URL is present.
                if (app.isComingSoon == 1 || app.apkUrl.isNullOrBlank()) {
                    fragment.context?.let { ToastUtils.showToast(it, fragment.getString(AppResourceIds.string.no_download_available)) }
                    return
                }
                val scope = fragment.viewLifecycleOwner.lifecycleScope
                scope.launch(Dispatchers.IO) { fragment.startDownload(view) }
            }
            else -> fragment.loadDetails(false)
        }
    }
}
