package com.bravara.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.home.list.NotificationViewHolder
import app.home.list.NotificationsAdapter
import app.inapp.InAppNotification
import app.inapp.InAppNotificationStore
import app.license.ConfigStore
import coil.Coil
import com.bravara.app.model.AppModel
import com.bravara.app.model.NotificationPullResponse
import com.bravara.app.model.RemoteConfig
import com.bravara.app.service.NotificationPollingWorker
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL
import java.time.Instant

/**
 * Notifications: the background worker, MainActivity's foreground poll, the in-app store's rules,
 * the notifications screen with its Clear, and the routing of a notification's intent.
 * The stand-in holds notification 1 (app_updated, app 1001 in category 1, with an icon, 2025-03-15)
 * and 2 (app_added, app 2003 in category 2, no icon, 2025-03-16) for device test-device.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : PanelTest() {

    private val nm get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /** This device is test-device; the in-app store is enabled since [enabledAt]. */
    private fun device(enabledAt: Long = 1L) {
        prefs("bravara_device_prefs").edit().putString("device_id", "test-device").commit()
        // One millisecond after the epoch, so every notification counts as newer than the enable
        // time.
        prefs("bravara_inapp_notifications").edit().putLong("enabled_at_epoch", enabledAt).commit()
        // Posting notifications needs this runtime permission from Android 13 onwards.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun runWorker() {
        val result = TestListenableWorkerBuilder.from(context, NotificationPollingWorker::class.java).build().startWork()
        waitUntil("the worker") { result.isDone }
        // Compared with a success result, so a retry or a failure fails the test.
        assertEquals(ListenableWorker.Result.success(), result.get())
    }

    private fun stored() = InAppNotificationStore.loadNotifications(context).map { it.id }

    /** Ids the stand-in would still send to test-device. */
    private fun unseen() = JsonParser.parseString(URL(panel.baseUrl() + "notifications?device_id=test-device").readText())
        .asJsonObject["notifications"].asJsonArray.map { it.asJsonObject["id"].asInt }

    private fun text(id: Int) = nm.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun flag() = prefs("bravara_notification_nav").getBoolean("handling_notification", false)

    /** The current destination's view (the category screen's list has the id recycler too). */
    private fun MainActivity.screen() = currentFragment().requireView()

    private fun MainActivity.shownAppId() =
        navController.currentBackStackEntry!!.arguments!!.getParcelable<AppModel>("appModel")!!.id

    @Test
    fun workerPullsStoresPostsEachAndMarksThemSeen() {
        device()
        runWorker()
        // Newest first: notification 2 is dated after notification 1.
        assertEquals(listOf(2, 1), stored())
        assertEquals(2, nm.allNotifications.size)
        assertEquals(context.getString(R.string.notification_update_available), text(1))
        assertEquals(context.getString(R.string.notification_new_app_available), text(2))
        val intent = shadowOf(nm.getNotification(1).contentIntent).savedIntent
        assertEquals("app_updated", intent.getStringExtra("notification_type"))
        assertEquals("1001", intent.getStringExtra("app_id"))
        assertEquals("1", intent.getStringExtra("category_id"))
        assertEquals(emptyList<Int>(), unseen())
    }

    @Test
    fun workerPullsNothingWhenTheRemoteConfigTurnsNotificationsOff() {
        device()
        // A remote config that turns notifications off. The worker must not even call the panel.
        ConfigStore.saveRemoteConfig(context, RemoteConfig(1, null, 0, 1, 3, null, 3600))
        runWorker()
        assertEquals(0, panel.calls("notifications"))
        assertEquals(emptyList<Int>(), stored())
    }

    @Test
    @Config(qualifiers = "television")
    fun workerOnATvStoresWithoutPostingByTheStoreRules() {
        // Enabled at notification 2's date, so notification 1, dated a day earlier, is dropped.
        device(enabledAt = Instant.parse("2025-03-16T00:00:00Z").toEpochMilli())
        runWorker()
        assertEquals(listOf(2), stored()) // 1 is older than the enable time
        assertEquals(0, nm.allNotifications.size)
        // On a TV nothing is posted and nothing is marked seen, so both notifications stay unseen.
        assertEquals(listOf(1, 2), unseen())
        prefs("bravara_inapp_notifications").edit().putLong("enabled_at_epoch", 1L).commit()
        runWorker()
        assertEquals(listOf(2, 1), stored()) // 2 not added twice
    }

    @Test
    fun foregroundPollSendsTheHeartbeatPostsAndMarksSeenOnce() {
        rememberLogin()
        device()
        openBehindLicence(R.id.categoryFragment)
        waitUntil("both posted and marked seen") { nm.allNotifications.size == 2 && unseen().isEmpty() }
        assertEquals("dns", panel.heartbeats()["test-device"])
        context.getSystemService(NotificationManager::class.java).cancelAll()
        val pulls = panel.calls("notifications")
        // Advancing the clock a minute triggers the next poll. Both notifications are already
        // marked seen, so none is posted again.
        idle(60_000)
        waitUntil("the next poll") { panel.calls("notifications") > pulls }
        idle(1000)
        assertEquals(0, nm.allNotifications.size)
    }

    /** On a TV the poll stores both and marks nothing seen; then the notifications screen opens. */
    private fun notificationsScreenOnATv(): MainActivity {
        rememberLogin()
        device()
        val activity = openBehindLicence(R.id.categoryFragment)
        waitUntil("the poll storing both") { stored().size == 2 }
        activity.findViewById<View>(R.id.btnNotifications).performClick()
        idle()
        val list = activity.screen().findViewById<RecyclerView>(R.id.recycler)
        waitUntil("two rows") { list.childCount == 2 }
        return activity
    }

    @Test
    @Config(qualifiers = "television")
    fun notificationsScreenListsNewestFirstAndAClickOpensTheApp() {
        val activity = notificationsScreenOnATv()
        val list = activity.screen().findViewById<RecyclerView>(R.id.recycler)
        val title = { row: Int -> list.getChildAt(row).findViewById<TextView>(R.id.txtTitle).text.toString() }
        assertEquals("New in Tools", title(0))
        assertEquals("Bravara Player 2.4.0", title(1))
        list.getChildAt(1).performClick()
        waitUntil("the app's detail screen") { activity.destination() == R.id.appDetailFragment }
        assertEquals("1001", activity.shownAppId())
        // Opening one notification marks only that one seen; notification 2 stays unseen.
        waitUntil("1 recorded seen") { unseen() == listOf(2) }
    }

    @Test
    @Config(qualifiers = "television")
    fun clearEmptiesTheListAndBadgeForGood() {
        val activity = notificationsScreenOnATv()
        // Kept from before Clear, so the same notifications can be fed back into the store later.
        val sent = Gson().fromJson(URL(panel.baseUrl() + "notifications?device_id=test-device").readText(),
            NotificationPullResponse::class.java).notifications
        activity.screen().findViewById<View>(R.id.btnClearAll).performClick()
        assertEquals(View.VISIBLE, activity.screen().findViewById<View>(R.id.emptyState).visibility)
        waitUntil("both recorded seen") { unseen().isEmpty() }
        // Two more polls must not bring the cleared notifications back.
        repeat(2) {
            val pulls = panel.calls("notifications")
            idle(60_000)
            waitUntil("the next poll") { panel.calls("notifications") > pulls }
        }
        // Saving them again, twice, must still leave the store empty: Clear is permanent.
        repeat(2) { InAppNotificationStore.saveNotifications(context, sent) } // a panel that still sends them
        assertEquals(emptyList<Int>(), stored())
        activity.screen().findViewById<View>(R.id.btnBack).performClick()
        idle()
        assertEquals(R.id.categoryFragment, activity.destination())
        assertEquals(View.GONE, activity.screen().findViewById<View>(R.id.txtNotifBadge).visibility)
    }

    @Test
    fun aRowReboundToANotificationWithoutIconKeepsThePlaceholder() {
        rememberLogin()
        fun item(id: Int, icon: String?) = InAppNotification(id, "app_added", "n$id", "b", null, null, icon, "", 0, false)
        InAppNotificationStore.getPreferences(context).edit().putString("notifications_json",
            Gson().toJson(listOf(item(1, "files/icons/app-1001.png"), item(2, null)))).commit()
        val list = openBehindLicence(R.id.notificationsFragment).screen().findViewById<RecyclerView>(R.id.recycler)
        waitUntil("two rows") { list.childCount == 2 }
        val adapter = list.adapter as NotificationsAdapter
        val (row, other) = (0..1).map { list.findViewHolderForAdapterPosition(it) as NotificationViewHolder }
        // Clearing the memory cache forces a real asynchronous load of row 0's icon.
        Coil.imageLoader(context).memoryCache?.clear()
        adapter.onBindViewHolder(row, 0) // the icon loads again ...
        adapter.onBindViewHolder(row, 1) // ... while the row is rebound to the notification without one
        val placeholder = row.iconView.drawable
        adapter.onBindViewHolder(other, 0) // the same icon, loaded into the other row
        val otherPlaceholder = other.iconView.drawable
        waitUntil("the other row's icon") { other.iconView.drawable !== otherPlaceholder }
        idle(500)
        // The late icon load must not land in a row that has since been rebound to a notification
        // without an icon.
        assertSame(placeholder, row.iconView.drawable)
    }

    private fun notificationIntent(appId: String, categoryId: String) = Intent(context, MainActivity::class.java)
        .putExtra("notification_type", "app_updated").putExtra("app_id", appId).putExtra("category_id", categoryId)

    @Test
    fun intentBeforeLoginWaitsForTheHomeScreenThenOpensTheApp() {
        rememberLogin()
        // Started with the intent while still on the splash screen. The flag holds the app open
        // until the home screen appears.
        val activity = Robolectric.buildActivity(MainActivity::class.java, notificationIntent("1001", "1")).setup().get()
        idle(1000)
        assertEquals(R.id.splashFragment, activity.destination())
        assertTrue(flag())
        activity.navController.navigate(R.id.categoryFragment)
        waitUntil("the app's detail screen") { activity.destination() == R.id.appDetailFragment }
        assertEquals("1001", activity.shownAppId())
        assertTrue(flag())
        // The flag clears after a delay, not at the moment the detail screen opens.
        idle(5000)
        assertFalse(flag())
    }

    @Test
    fun intentForAnAppThePanelDoesNotListOpensTheCategoryList() {
        rememberLogin()
        val activity = openBehindLicence(R.id.categoryFragment)
        // App 9999 is not in the panel's list, so navigation falls back to its category's app
        // list.
        activity.handleNotificationIntent(notificationIntent("9999", "2"))
        waitUntil("the category's app list") { activity.destination() == R.id.appListFragment }
        assertEquals("2", activity.navController.currentBackStackEntry!!.arguments!!.getString("categoryId"))
        idle(5000)
        assertFalse(flag())
    }
}
