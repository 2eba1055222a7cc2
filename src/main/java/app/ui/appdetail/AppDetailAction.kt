/*
 * Turns one captured object and one call-time argument into a single action, chosen by kind: 0
 * opens an image full screen, 1 formats a changelog entry as text, 2 opens the detail screen from
 * the app list, 3 handles a tapped in-app notification, and 5 renders a collection element. Each
 * branch casts payload and argument to the types it needs, so pairing a kind with the wrong
 * payload fails with ClassCastException. Any kind other than 0, 1, 2, 3 or 5 throws
 * IllegalArgumentException. The notification branch keeps a device id in shared preferences and
 * marks the notification seen on an IO coroutine before routing to MainActivity.
 */
package app.ui.appdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import api.ApiClientProvider
import app.inapp.InAppNotification
import com.bravara.app.model.MarkNotificationSeenRequest
import com.bravara.app.AppResourceIds
import com.bravara.app.MainActivity
import com.bravara.app.model.AppModel
import com.bravara.app.model.AppResponse
import com.bravara.app.model.ChangelogEntryResponse
import com.bravara.app.ui.appdetail.AppDetailFragment
import com.bravara.app.ui.applist.AppListFragment
import com.bravara.app.ui.notifications.NotificationsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * 實作 Function1<Object, Object>：以 [kind] 區分各行為，
 * [payload] 保存建構時捕獲的物件，[invoke] 依 [kind] 執行對應的處理。
 */
class AppDetailAction(
    val kind: Int,
    val payload: Any
) : (Any?) -> Any? {

    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                val fragment = payload as AppDetailFragment
                val url = argument as String
                // The URL reaches the dialog through its arguments under "image_url", the key
                // FullscreenImageDialog.onViewCreated reads back.
                val dialog = FullscreenImageDialog()
                val bundle = Bundle()
                bundle.putString("image_url", url)
                dialog.arguments = bundle
                dialog.show(fragment.parentFragmentManager, "FullscreenImageDialog")
                return Unit
            }
            1 -> {
                val outputFormat = payload as SimpleDateFormat
                val entry = argument as ChangelogEntryResponse
                val createdAt = try {
                    // DateFormat.parse reads from the start of the text and ignores what follows,
                    // so fractional seconds or a zone suffix do not break parsing; text that does
                    // not match throws, and the catch falls back to the raw createdAt.
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    val parsed = inputFormat.parse(entry.createdAt)
                    parsed?.let { outputFormat.format(it) } ?: entry.createdAt
                } catch (e: Exception) {
                    entry.createdAt
                }
                // The result is a bullet, the formatted date, " - ", the title, a newline, then
                // the description.
                return "\u2022 $createdAt - ${entry.title}\n${entry.description}"
            }
            2 -> {
                val fragment = payload as AppListFragment
                val response = argument as AppResponse
                fragment.lastClickedAppId = response.id
                // Arguments are positional, so their order must match the AppModel constructor; a
                // null description or icon becomes an empty string and every other field is copied
                // as is.
                val app = AppModel(
                    response.id, response.name, response.description ?: "", response.version, response.icon ?: "",
                    response.preview1, response.preview2, response.preview3, response.apkUrl,
                    response.isFeatured, response.isNew, response.isUpdated, response.isComingSoon,
                    response.hasActiveUpdate, response.latestChangelog, response.updateExpiresAt,
                    response.downloadsEnabled, response.downloadsDisabledMessage
                )
                val bundle = Bundle()
                bundle.putParcelable("appModel", app)
                bundle.putString("categoryId", fragment.currentCategory())
                fragment.findNavController().navigate(AppResourceIds.id.action_appList_to_appDetail, bundle, null)
                return Unit
            }
            3 -> {
                val fragment = payload as NotificationsFragment
                val notification = argument as InAppNotification
                val prefs = fragment.requireActivity().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                // A missing or blank stored id is replaced by a random UUID and saved with
                // apply(), so later taps reuse the same id.
                val deviceId = prefs.getString("device_id", null)?.takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
                // The request runs on the view lifecycle scope, so it is cancelled if the view is
                // destroyed, and it does not hold up the routing below.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    markNotificationSeen(deviceId, notification)
                }
                val appId = notification.appId?.toString()
                val categoryId = notification.categoryId?.toString()
                // Routing needs both ids; when either is null or blank, the tap only marks the
                // notification seen.
                if (!appId.isNullOrBlank() && !categoryId.isNullOrBlank()) {
                    val mainActivity = fragment.activity as? MainActivity
                    if (mainActivity != null) {
                        // The intent is handed straight to handleNotificationIntent, not started
                        // as an activity; if the host is not a MainActivity, nothing is routed.
                        val intent = Intent(mainActivity, MainActivity::class.java).apply {
                            putExtra("notification_type", "app_updated")
                            putExtra("app_id", appId)
                            putExtra("category_id", categoryId)
                        }
                        mainActivity.handleNotificationIntent(intent)
                    }
                }
                return Unit
            }
            5 -> {
                // 集合轉字串時，元素為集合本身則以固定文字表示
                val element = argument
                // The check uses reference identity, so only the very same instance gets the fixed
                // text; an equal but separate collection prints normally, and a null element
                // prints "null" through Kotlin's nullable toString.
                return if (element === payload) "(this Collection)" else element.toString()
            }
            else -> {
                throw IllegalArgumentException("Unknown AppDetailAction kind: $kind")
            }
        }
    }

    /**
     * Tells the panel that this device has seen the notification. A failure is only logged, so
     * opening the app still goes ahead.
     */
    private suspend fun markNotificationSeen(deviceId: String, notification: InAppNotification) {
        try {
            // The request pairs the stored device id with the notification's id.
            ApiClientProvider.authApi().markNotificationSeen(MarkNotificationSeenRequest(deviceId, notification.id))
        } catch (e: Exception) {
            Log.e("AppDetailAction", "Failed to mark notification ${notification.id} as seen", e)
        }
    }
}
