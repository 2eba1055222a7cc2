package app.applist

import android.content.Context
import android.util.Log
import android.view.View
import api.ApiClientProvider
import com.bravara.app.R
import com.bravara.app.model.AppResponse
import com.bravara.app.ui.applist.AppListFragment
import app.inapp.InAppNotificationStore
import app.license.AppListCache
import util.ToastUtils
import kotlinx.coroutines.CancellationException

internal suspend fun loadApps(fragment: AppListFragment, cachedApps: List<AppResponse>?) {
    try {
        // The category is read again when saving; it is the fragment's own argument, so the list
        // is stored under the category it was fetched for.
        val response = ApiClientProvider.authApi().getAppsByCategory(fragment.currentCategory())
        val apps = response.apps
        fragment.apps = apps
        AppListCache.storeApps(fragment.currentCategory(), apps)
        // The list is stored even when the view is gone; only the UI update is skipped.
        if (fragment.isAdded && fragment.view != null) {
            fragment.showApps(apps)
        }
        // In-app notifications are switched on once, after the first successful load.
        if (!InAppNotificationStore.isEnabled(fragment.requireContext())) {
            InAppNotificationStore.markEnabled(fragment.requireContext())
            Log.d("AppListFragment", "Enabled in-app notifications on first app list load")
        }
    } catch (e: CancellationException) {
        // The view is gone (the screen was left): nothing failed and nothing is shown.
        throw e
    } catch (e: Exception) {
        val isHandlingNotification = fragment.requireContext()
            .getSharedPreferences("bravara_notification_nav", Context.MODE_PRIVATE)
            .getBoolean("handling_notification", false)
        Log.d("AppListFragment", "loadApps network error - handling_notification: $isHandlingNotification, error: ${e.message}")
        // After this point the view must exist, because the error UI below touches the binding.
        if (!fragment.isAdded || fragment.view == null) return
        // With cached apps on screen a failed load stays silent; the error only appears when
        // nothing is shown.
        if (cachedApps.isNullOrEmpty()) {
            // The toast is suppressed while a notification is being handled, but the empty view is
            // still shown.
            if (!isHandlingNotification) {
                ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.failed_to_load_apps))
            }
            fragment.binding!!.emptyState.visibility = View.VISIBLE
        }
    }
}
