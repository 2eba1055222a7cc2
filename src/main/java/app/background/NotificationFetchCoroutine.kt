package app.background

import android.util.Log
import app.network.ApiClient
import com.bravara.app.MainActivity
import com.bravara.app.model.AppListResponse
import com.bravara.app.model.AppResponse
import g0.y_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationFetchCoroutine(
    private val navData: NotificationNavData,
    private val activity: MainActivity,
    private val navController: y_2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Fetches the whole category and finds the app by id; a missing app and a failed
            // request each get their own main-thread handler.
            val version: AppListResponse = ApiClient.apiService.getAppsByCategory(navData.categoryId)

            // Process response
            val app: AppResponse? = version.apps.find { it.id == navData.appId }

            if (app != null) {
                scope.launch(Dispatchers.Main, block = OpenAppDetailCoroutine(activity, app, navController, navData))
            } else {
                scope.launch(Dispatchers.Main, block = AppMissingCoroutine(navData, activity, navController))
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to fetch app for notification", e)
            scope.launch(Dispatchers.Main, block = FetchFailedCoroutine(navData, activity, navController))
        }
    }
}
