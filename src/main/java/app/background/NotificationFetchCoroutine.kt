/*
 * Resolves a notification's target app by fetching the apps of its category and picking the one
 * whose id matches. The network call runs on the caller's dispatcher. The follow-up coroutine is
 * launched on Dispatchers.Main in the given scope. A match opens the app through AppShowCoroutine.
 * No match falls back to OpenAppListCoroutine, and a failed fetch falls back to RouteCoroutine.
 */
package app.background

import android.util.Log
import api.ApiClientProvider
import com.bravara.app.MainActivity
import com.bravara.app.model.AppListResponse
import com.bravara.app.model.AppResponse
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationFetchCoroutine(
    private val navData: NotificationNavData,
    private val activity: MainActivity,
    private val navController: NavController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // categoryId is nullable and is passed to the API as it stands.
            val response: AppListResponse = ApiClientProvider.authApi().getAppsByCategory(navData.categoryId)

            // Process response
            val app: AppResponse? = response.apps.find { it.id == navData.appId }

            if (app != null) {
                // Function types with a receiver and with a first parameter are interchangeable in
                // Kotlin, so this cast always succeeds.
                scope.launch(Dispatchers.Main, block = AppShowCoroutine(activity, app, navController, navData, null) as suspend CoroutineScope.() -> Unit)
            } else {
                scope.launch(Dispatchers.Main, block = OpenAppListCoroutine(navData, activity, null, navController) as suspend CoroutineScope.() -> Unit)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to fetch app for notification", e)
            // Any exception, including a failure while launching, routes through the fallback with
            // the same nav data.
            scope.launch(Dispatchers.Main, block = RouteCoroutine(navData, activity, null, navController) as suspend CoroutineScope.() -> Unit)
        }
    }
}
