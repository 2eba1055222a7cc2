package com.bravara.app

import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import api.ApiClientProvider
import app.license.AppListCache
import app.ui.appdetail.FullscreenImageDialog
import app.ui.appdetail.toAppModel
import com.bravara.app.model.AppModel
import com.bravara.app.panel.PanelUrl
import com.bravara.app.ui.appdetail.AppDetailFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn
import java.io.File
import java.nio.file.Files

/** The app detail screen behind the licence check, opened with the arguments the app list passes. */
@RunWith(RobolectricTestRunner::class)
class AppDetailFragmentTest : PanelTest() {

    /**
     * Fetches the category from the panel the test started. An id missing from the category throws
     * NoSuchElementException.
     */
    private fun app(id: String, category: String): AppModel = runBlocking {
        ApiClientProvider.authApi().getAppsByCategory(category).apps.first { it.id == id }.toAppModel()
    }

    /**
     * from_notification is put only when true, so a plain opening carries no such key.
     */
    private fun args(model: AppModel, categoryId: String, fromNotification: Boolean = false) = Bundle().apply {
        putParcelable("appModel", model)
        putString("categoryId", categoryId)
        if (fromNotification) putBoolean("from_notification", true)
    }

    private fun open(model: AppModel, categoryId: String): MainActivity {
        // Stores a remembered login before the licence check runs.
        rememberLogin()
        return openBehindLicence(R.id.appDetailFragment, args(model, categoryId))
    }

    private fun MainActivity.reopen(model: AppModel, categoryId: String, fromNotification: Boolean = false) {
        // Pushes a fresh detail screen. After idle, detail and screen refer to that new one.
        navController.navigate(R.id.appDetailFragment, args(model, categoryId, fromNotification))
        idle()
    }

    private val MainActivity.detail get() = currentFragment() as AppDetailFragment

    /**
     * Fails with NullPointerException if the detail screen has no view.
     */
    private val MainActivity.screen get() = detail.binding!!

    private val downloads get() = shadowOf(context.getSystemService(DownloadManager::class.java))

    private fun toasted(text: String) = ShadowToast.showedToast(text)

    /** A tap on [view]: its touch down and up, as a finger gives them. */
    private fun tap(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events land at (1, 1), inside the view, so the view handles them as a finger
            // tap. idle then lets the click's work run.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        idle(500)
    }

    /** Replaces the stand-in by one serving the stand-in's data as [edit] changes it. */
    private fun panelWith(edit: (JsonObject) -> Unit) {
        // Starts from the file on disk each time, so edits never build on an earlier panelWith.
        val data = JsonParser.parseString(File("stubs/panel/panel-data.json").readText()).asJsonObject
        edit(data)
        val dir = Files.createTempDirectory("panel")
        dir.resolve("panel-data.json").toFile().writeText(data.toString())
        // Order matters. The old server stops, the new one starts on a free port (0) reading the
        // edited directory, and the property is cleared so later starts read the default data.
        // PanelUrl follows because the port changes.
        panel.stop()
        System.setProperty("bravara.panel.dir", dir.toString())
        panel = PanelStandIn.start(0)
        System.clearProperty("bravara.panel.dir")
        PanelUrl.API = panel.baseUrl()
    }

    @Test
    fun showsNameVersionLineAndNonBlankScreenshots() {
        // preview2 is made blank. Expecting 2 previews checks that blank screenshots are left out.
        val player = app("1001", "1").copy(preview2 = " ")
        val activity = open(player, "1")
        with(activity.screen) {
            assertEquals("Bravara Player", txtAppName.text.toString())
            assertEquals("Version 2.4.0 • Updated recently", txtMetadata.text.toString())
            assertEquals(2, recyclerPreviews.adapter!!.itemCount)
        }
        // When opened from a notification, the line drops "• Updated recently".
        activity.reopen(player, "1", fromNotification = true)
        assertEquals("Version 2.4.0", activity.screen.txtMetadata.text.toString())
    }

    @Test
    fun downloadButtonFollowsTheConfigAndTheAppsFlags() {
        val files = app("2001", "2")
        val activity = open(app("3002", "3"), "3")
        fun expect(text: String, enabled: Boolean) {
            val button = activity.screen.btnDownload
            waitUntil("the button reading $text") { button.text.toString() == text && button.isEnabled == enabled }
        }
        expect("Downloads are paused for this app", false)
        // Each reopen uses a copy of app 2001 with one field changed, so only that field decides
        // the button.
        activity.reopen(files.copy(isComingSoon = 1), "2")
        expect(context.getString(R.string.coming_soon), false)
        activity.reopen(files.copy(apkUrl = ""), "2")
        expect(context.getString(R.string.no_download_available), false)
        activity.reopen(files, "2")
        expect(context.getString(R.string.download_apk), true)
        // The config change goes through the panel, and the reopen below loads the new values.
        panelWith {
            it.getAsJsonObject("remote_config").addProperty("downloads_enabled", 0)
            it.getAsJsonObject("remote_config").addProperty("downloads_disabled_message", "Closed tonight")
        }
        activity.reopen(files, "2")
        expect("Closed tonight", false)
    }

    @Test
    fun screenshotOpensFullscreenAndTheCloseButtonClosesIt() {
        val files = app("2001", "2")
        val activity = open(files, "2")
        val row = activity.screen.recyclerPreviews
        waitUntil("the screenshot row") { row.childCount == 1 }
        row.getChildAt(0).performClick()
        idle()
        val fragments = activity.detail.parentFragmentManager
        val dialog = fragments.findFragmentByTag("FullscreenImageDialog") as FullscreenImageDialog
        // The dialog receives the tapped screenshot's URL as "image_url".
        assertEquals(files.preview1, dialog.requireArguments().getString("image_url"))
        dialog.requireDialog().findViewById<View>(R.id.btnClose).performClick()
        idle()
        assertNull(fragments.findFragmentByTag("FullscreenImageDialog"))
    }

    @Test
    fun unseenChangelogShowsOnceAndIsMarkedSeen() {
        val player = app("1001", "1")
        val activity = open(player, "1")
        waitUntil("the changelog dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.txtChangelogContent).text.toString()
        // Only the first entry, up to the first blank line, is compared.
        assertEquals("• 2025-03-15 - Version 2.4.0\nRecordings list and a new guide.", content.substringBefore("\n\n"))
        // The seen marker is kept per app id: the entry's date-time and title joined with "_".
        assertEquals("2025-03-15T10:30:00_Version 2.4.0", prefs("bravara_changelog").getString("seen_changelog_1001", null))
        dialog.findViewById<View>(R.id.btnClose).performClick()
        // Counts the changelog calls made so far, so the wait below detects the reopened screen's
        // own calls.
        val calls = panel.calls("changelog")
        activity.reopen(player, "1")
        waitUntil("the reopened screen's changelog checks") { panel.calls("changelog") >= calls + 3 }
        idle(500)
        // The same dialog is still the latest one, so the seen changelog was not shown again.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun changelogButtonToastsNoEntriesAndLoadFailure() {
        val activity = open(app("2001", "2"), "2")
        val button = activity.screen.btnChangelog
        waitUntil("the changelog button") { button.visibility == View.VISIBLE }
        // The panel now serves no changelog entries at all.
        panelWith { it.add("changelogs", JsonArray()) }
        button.performClick()
        waitUntil("no_changelog_entries") { toasted(context.getString(R.string.no_changelog_entries)) }
        panelUnreachable()
        button.performClick()
        waitUntil("failed_to_load_changelog") { toasted(context.getString(R.string.failed_to_load_changelog)) }
    }

    @Test
    fun downloadShowsProgressThenInstallsOrFails() {
        val files = app("2001", "2")
        val activity = open(files, "2")
        val screen = activity.screen
        // Package installs are allowed, so a finished download leads to the install intent.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        tap(screen.btnDownload)
        waitUntil("the download request") { downloads.requestCount > 0 }
        idle(500)
        // A single tap must start exactly one download.
        assertEquals(1, downloads.requestCount) // one tap, one download
        val request = shadowOf(downloads.getRequest(activity.downloadId))
        assertEquals(files.apkUrl, request.uri.toString())
        // 524288 of 1048576 bytes is shown as "0.5/1.0 MB".
        request.bytesSoFar = 524288
        request.totalSize = 1048576
        waitUntil("the progress") { screen.downloadProgressText.text.toString() == "0.5/1.0 MB" }
        assertEquals(context.getString(R.string.download_apk), screen.btnDownload.text.toString())
        // Puts a file at the destination before the download is reported successful.
        File(request.destination.path!!).writeText("apk")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // Gives the status polling time to see the success and start the install.
        idle(1600)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over through the file provider's content URI, not as a file path.
        assertEquals("content://com.bravara.app.fileprovider/apks/File_Commander.apk", install.data.toString())

        screen.btnDownload.performClick()
        waitUntil("the second request") { downloads.requestCount == 2 }
        shadowOf(downloads.getRequest(activity.downloadId)).status = DownloadManager.STATUS_FAILED
        waitUntil("download_failed") { toasted(context.getString(R.string.download_failed, "")) }
    }

    @Test
    fun ftpLinkIsRefusedAndWithThePanelStoppedFailsWithoutACrash() {
        // An app the panel listed when the app list cached it, gone from the panel since: the cache is its fresh data.
        val gone = runBlocking { ApiClientProvider.authApi().getAppsByCategory("2").apps.first() }
            .copy(id = "2999", apkUrl = "ftp://localhost/files.apk")
        // Cached under category 2, so opening finds the app even though the panel no longer lists
        // it.
        AppListCache.storeApps("2", listOf(gone))
        val activity = open(gone.toAppModel(), "2")
        activity.screen.btnDownload.performClick()
        // The ftp link is refused before any download request is made.
        waitUntil("invalid_apk_link") { toasted(context.getString(R.string.invalid_apk_link)) }
        panelUnreachable()
        activity.screen.btnDownload.performClick()
        // Compared by prefix, because the failure message carries extra text after the formatted
        // part.
        waitUntil("download_failed") {
            ShadowToast.getTextOfLatestToast().orEmpty().startsWith(context.getString(R.string.download_failed, ""))
        }
        // Neither attempt reached DownloadManager.
        assertEquals(0, downloads.requestCount)
    }
}
