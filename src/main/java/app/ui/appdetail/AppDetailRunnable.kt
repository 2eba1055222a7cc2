/*
 * Runs one of three fragment tasks, chosen by action: 0 may launch a changelog check, 1 resets
 * alphas, and any other value restyles the download button as focused.
 */
package app.ui.appdetail

import androidx.lifecycle.lifecycleScope
import app.license.ConfigStore
import com.bravara.app.AppResourceIds
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AppDetailFragment 使用的 Runnable：
 * 以 [action] 區分「載入更新日誌」、「重置透明度」、「安裝按鈕獲焦樣式」三種行為。
 */
class AppDetailRunnable(
    val fragment: AppDetailFragment,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                // Nothing happens while a load is already flagged or when changelogs are disabled
                // in ConfigStore.
                if (!fragment.isLoadingMore && ConfigStore.isChangelogsEnabled(fragment.requireActivity())) {
                    val app = fragment.app
                    // A null hasActiveUpdate counts as 0, so only a present latestChangelog or an
                    // explicit 1 triggers the check.
                    val hasUpdate = app.latestChangelog != null || (app.hasActiveUpdate ?: 0) == 1
                    if (hasUpdate) {
                        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { fragment.checkChangelog() }
                    }
                }
            }
            1 -> fragment.resetAlphas()
            else -> {
                // binding!! throws if this runs after the view has been destroyed.
                val button = fragment.binding!!.btnDownload
                // The tint is cleared so that it does not recolour the focused drawable set next.
                button.backgroundTintList = null
                button.backgroundTintMode = null
                button.setBackgroundResource(AppResourceIds.drawable.bg_install_button_premium_focused)
            }
        }
    }
}
