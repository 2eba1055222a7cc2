/*
 * Fetches the changelog for fragment.app.id inside the calling coroutine, and hands each UI step
 * to a main-dispatcher coroutine launched in the caller's scope, so UI work is cancelled along
 * with that scope. This code clears isLoadingMore only on the empty and failure paths. The silent
 * flag suppresses both the hide and the error UI.
 */
package app.ui.appdetail

import android.util.Log
import api.ApiClientProvider
import com.bravara.app.ui.appdetail.AppDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AppDetailFragment 載入更新日誌的協程本體。
 *
 * 有資料時於主執行緒顯示更新日誌；無資料或失敗時重置 loading，
 * 非 silent 時再於主執行緒更新畫面。
 */
class ChangelogLoader(
    val fragment: AppDetailFragment,
    val silent: Boolean
) {
    suspend fun load(scope: CoroutineScope) {
        try {
            val api = ApiClientProvider.authApi()
            val app = fragment.app
            val response = api.getChangelog(app.id)
            // A status of "ok" with an empty entry list is treated the same as no data.
            if (response.status == "ok" && response.entries.isNotEmpty()) {
                scope.launch(Dispatchers.Main) {
                    fragment.showChangelog(response)
                }
            } else {
                // The flag is reset on the calling coroutine before any UI launch, so it is
                // cleared even if the main-thread step never runs.
                fragment.isLoadingMore = false
                if (!silent) {
                    scope.launch(Dispatchers.Main) {
                        fragment.hideChangelog()
                    }
                }
            }
        } catch (e: Exception) {
            // The log uses the fragment's tag, not this class's name.
            Log.e("AppDetailFragment", "Failed to load changelog", e)
            fragment.isLoadingMore = false
            if (!silent) {
                scope.launch(Dispatchers.Main) {
                    fragment.showChangelogError()
                }
            }
        }
    }
}
