/*
 * Binds in-app notifications to rows: each bind writes the title, the body and a relative age,
 * then loads an icon. The icon comes from the notification's own URL, made absolute against
 * PanelUrl.API when relative. Failing that, it comes from an app lookup by category through the
 * auth API on the IO dispatcher, whose result returns to the main thread through
 * loadIconIntoHolder. Coroutines run in the adapter's scope on the main dispatcher with a
 * SupervisorJob, so one failed lookup does not cancel the others.
 */
package app.home.list

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.ApiClientProvider
import app.inapp.InAppNotification
import app.ui.appdetail.AppDetailAction
import app.license.DeviceUtils
import com.bravara.app.AppResourceIds
import com.bravara.app.panel.PanelUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.recyclerview.widget.ListAdapter

class NotificationsAdapter(
    val onItemClick: AppDetailAction
) : ListAdapter<InAppNotification, NotificationViewHolder>(ItemDiffCallback(3)) {

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = getItem(position)
        holder.titleView.text = notification.title
        holder.bodyView.text = notification.body

        // Ages are whole units from integer division, checked largest first. For example, 90
        // minutes gives days 0 and hours 1, so "1 hour ago"; 30 hours gives days 1, so
        // "Yesterday"; 3 days gives "3 days ago". A future timestamp makes every unit negative and
        // reads "Just now".
        val now = System.currentTimeMillis()
        val diff = now - notification.createdAtEpoch
        val days = diff / (1000 * 60 * 60 * 24)
        val hours = diff / (1000 * 60 * 60)
        val minutes = diff / (1000 * 60)

        val timeText = when {
            days > 7 -> {
                // Only ages over seven whole days switch to a date in the device locale; exactly
                // seven days still reads "7 days ago".
                val formatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                formatter.format(Date(notification.createdAtEpoch))
            }
            days > 1 -> "$days days ago"
            days == 1L -> "Yesterday"
            hours > 0 -> "$hours ${if (hours == 1L) "hour" else "hours"} ago"
            minutes > 0 -> "$minutes ${if (minutes == 1L) "minute" else "minutes"} ago"
            else -> "Just now"
        }
        holder.timeView.text = timeText

        // Icon comes from notification data, or from the API as a fallback
        val iconView = holder.iconView
        iconView.visibility = View.VISIBLE

        // Always start with placeholder, and stop a load still running for the row's earlier
        // notification so its icon cannot land here later
        coil.util.CoilUtils.dispose(iconView)
        iconView.setImageResource(AppResourceIds.drawable.placeholder_icon)

        // Get iconUrl, appId and categoryId from notification
        val iconUrl = notification.iconUrl
        val appId = notification.appId
        val categoryId = notification.categoryId

        // Use iconUrl from notification data if available (prioritize this over API fetch)
        if (!iconUrl.isNullOrBlank()) {
            // Convert icon URL to absolute URL if it's a relative path, and strip /api/ if present
            val absoluteIconUrl = if (!iconUrl.startsWith("http://") && !iconUrl.startsWith("https://")) {
                try {
                    // Parse the panel URL to get base URL
                    val panelUrl = PanelUrl.API
                    val baseUrl = URL(panelUrl)
                    val protocol = baseUrl.protocol
                    val host = baseUrl.host
                    val port = if (baseUrl.port != -1 && baseUrl.port != baseUrl.defaultPort) ":${baseUrl.port}" else ""
                    
                    // Get base path: cut at /api/ if present, otherwise drop the last path segment
                    val basePath = if (baseUrl.path.contains("/api/")) {
                        // Cuts the path just before the first /api/. Other paths lose their last
                        // segment when they have two or more (/panel/v1 gives /panel), and
                        // otherwise give an empty base.
                        baseUrl.path.substring(0, baseUrl.path.indexOf("/api/"))
                    } else if (baseUrl.path.split("/").filter { it.isNotEmpty() }.size > 1) {
                        "/" + baseUrl.path.split("/").filter { it.isNotEmpty() }.dropLast(1).joinToString("/")
                    } else {
                        ""
                    }
                    
                    // Ensure iconUrl starts with /
                    val normalizedIconPath = if (iconUrl.startsWith("/")) iconUrl else "/$iconUrl"
                    
                    // Construct full URL: protocol://host:port + basePath + iconPath
                    val result = "$protocol://$host$port$basePath$normalizedIconPath"
                    Log.d("NotificationsAdapter", "Converted URL: $iconUrl -> $result (basePath=$basePath)")
                    result
                } catch (e: Exception) {
                    // Any failure while building the URL falls back to the raw relative path,
                    // which is passed to the request unchanged.
                    Log.w("NotificationsAdapter", "Failed to convert URL: $iconUrl", e)
                    iconUrl
                }
            } else {
                Log.d("NotificationsAdapter", "URL is already absolute: $iconUrl")
                iconUrl
            }

            Log.d("NotificationsAdapter", "Loading icon from notification data: original=$iconUrl, converted=$absoluteIconUrl")
            val imageLoader = coil.Coil.imageLoader(iconView.context)
            val request = coil.request.ImageRequest.Builder(iconView.context)
                .data(absoluteIconUrl)
                .target(iconView)
                .placeholder(AppResourceIds.drawable.placeholder_icon)
                .error(AppResourceIds.drawable.placeholder_icon)
                .listener(
                    onError = { _, result ->
                        Log.e("NotificationsAdapter", "Failed to load icon from URL: $absoluteIconUrl", result.throwable)
                    },
                    onSuccess = { _, _ ->
                        Log.d("NotificationsAdapter", "Successfully loaded icon from URL: $absoluteIconUrl")
                    }
                )
                .build()
            imageLoader.enqueue(request)
            // Returning here skips the API fallback, so a notification carrying its own icon URL
            // never triggers a lookup from this method.
            return
        }

        // Fallback: If iconUrl is missing, try to fetch app data from API using appId and categoryId
        if (appId != null && categoryId != null) {
            Log.d("NotificationsAdapter", "IconUrl is missing, fetching from API: appId=$appId, categoryId=$categoryId")
            // The holder is captured and may be rebound before the response arrives, which is why
            // the final load goes through loadIconIntoHolder rather than straight to the view. A
            // non-ok status, a missing app, a null or blank icon, or an exception is only logged
            // and leaves the placeholder.
            scope.launch(Dispatchers.IO) {
                try {
                    Log.d("NotificationsAdapter", "Fetching app icon from API: appId=$appId, categoryId=$categoryId")
                    val response = ApiClientProvider.authApi().getAppsByCategory(categoryId.toString())
                    if (response.status == "ok" && response.apps != null) {
                        // The response's ids are compared as strings, so appId is converted with
                        // toString before matching.
                        val app = response.apps.find { it.id == appId.toString() }
                        if (app != null) {
                            Log.d("NotificationsAdapter", "Found app: ${app.name}, icon=${app.icon}")
                            val appIconUrl = app.icon
                            if (appIconUrl != null) {
                                if (appIconUrl.isNotBlank()) {
                                    // Views may only be touched on the main thread, so the load is
                                    // relaunched on Dispatchers.Main in the same scope.
                                    scope.launch(Dispatchers.Main) {
                                        loadIconIntoHolder(holder, this@NotificationsAdapter, appId, categoryId, appIconUrl)
                                    }
                                } else {
                                    Log.w("NotificationsAdapter", "App icon URL is blank")
                                }
                            } else {
                                Log.w("NotificationsAdapter", "App icon is null")
                            }
                        } else {
                            Log.w("NotificationsAdapter", "App not found: appId=$appId in categoryId=$categoryId")
                        }
                    } else {
                        Log.w("NotificationsAdapter", "API response not ok: status=${response.status}")
                    }
                } catch (e: Exception) {
                    Log.w("NotificationsAdapter", "Failed to fetch app icon for app_id=$appId, category_id=$categoryId", e)
                }
            }
        } else {
            Log.d("NotificationsAdapter", "No iconUrl, appId, or categoryId available for notification ${notification.id}")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(com.bravara.app.AppResourceIds.layout.item_notification, parent, false)
        val holder = NotificationViewHolder(view)
        
        // Apply TV scaling (25% smaller = 75% of original size)
        if (DeviceUtils.isTablet(parent.context)) {
            // Scaling happens once per inflated row, so each row is scaled once however often it
            // is rebound.
            DeviceUtils.scaleViewTree(view, 0.75f)
        }
        
        // The click listener is set once per holder and is given the holder, not a notification.
        // FeaturedAppsAdapter, by contrast, rebuilds its listener with the item on every bind.
        view.setOnClickListener(ItemClickListener(3, holder, this@NotificationsAdapter))
        return holder
    }
}

/**
 * Puts an icon fetched for a notification into its row through LoadIconJob, which loads it only
 * while the holder still shows the notification with these app and category ids.
 */
private fun CoroutineScope.loadIconIntoHolder(
    holder: NotificationViewHolder,
    adapter: NotificationsAdapter,
    appId: Int,
    categoryId: Int,
    url: String,
) {
    // Runs LoadIconJob in the caller's scope, which is the main-dispatcher coroutine launched from
    // onBindViewHolder.
    LoadIconJob(holder, adapter, appId, categoryId, url, null).invoke(this, null)
}
