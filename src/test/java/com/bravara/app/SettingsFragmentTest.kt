package com.bravara.app

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.license.AppListCache
import app.license.ConfigStore
import com.bravara.app.ui.login.Configs
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen, opened by the home screen's button behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest : PanelTest() {

    /**
     * The default activity is built when openSettings is called without one, so a plain call
     * launches a new MainActivity behind the licence check.
     */
    private fun openSettings(activity: MainActivity = openBehindLicence(R.id.categoryFragment)): MainActivity {
        // Waits until the home screen's category load has finished; one still running could set
        // AppListCache.categories after a test has emptied the cache.
        waitUntil("the home screen's categories") { AppListCache.categories != null }
        activity.findViewById<View>(R.id.btnSettings).performClick()
        idle()
        assertEquals(R.id.settingsFragment, activity.destination())
        // Drops the toasts of the home screen, so that each assertion sees only toasts from
        // settings.
        ShadowToast.reset()
        return activity
    }

    /**
     * The home screen has already set categories; this fills the other two parts, so cacheEmpty
     * turns true only once all three are dropped.
     */
    private fun fillCache() {
        AppListCache.featuredApps = emptyList()
        AppListCache.storeApps("1", emptyList())
    }

    private fun cacheEmpty() =
        AppListCache.categories == null && AppListCache.featuredApps == null && AppListCache.appsByCategory.isEmpty()

    /**
     * Idles after the click so the main-looper work the click posts has run before the next
     * assertion.
     */
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun logOutEndsTheSessionAndShowsLoginWithHomePopped() {
        rememberLogin()
        val activity = openSettings()
        fillCache()
        // A bare Job stands for a preload in progress; logout must cancel it and clear
        // ConfigStore.preloadJob.
        val preload = Job()
        ConfigStore.preloadJob = preload
        activity.click(R.id.btnLogout)
        assertTrue(preload.isCancelled)
        assertNull(ConfigStore.preloadJob)
        assertTrue(cacheEmpty())
        assertTrue(prefs(Configs.PREF_NAME).all.isEmpty())
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.loginFragment, activity.destination())
        // Home is popped: the entry below login is the splash screen, not the category screen.
        assertEquals(R.id.splashFragment, activity.navController.previousBackStackEntry?.destination?.id)
    }

    @Test
    fun refreshAndClearCacheDropTheListsAndBackReturnsHome() {
        rememberLogin()
        val activity = openSettings()
        fillCache()
        activity.click(R.id.btnRefresh)
        assertTrue(cacheEmpty())
        // Refresh drops only the lists; the stored login stays.
        assertEquals("alice", prefs(Configs.PREF_NAME).getString("username", null))
        assertEquals("App data refreshed", ShadowToast.getTextOfLatestToast())

        fillCache()
        activity.click(R.id.btnClearCache)
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<View>(R.id.btnCancel).performClick()
        idle()
        assertFalse(ask.isShowing)
        // Cancel leaves the cache as it was.
        assertFalse(cacheEmpty())
        activity.click(R.id.btnClearCache)
        val confirm = ShadowDialog.getLatestDialog()
        confirm.findViewById<View>(R.id.btnClear).performClick()
        idle()
        assertFalse(confirm.isShowing)
        assertTrue(cacheEmpty())
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.btnBack)
        assertEquals(R.id.categoryFragment, activity.destination())
    }

    @Test
    fun choosingALanguageStoresItAndRecreatesTheScreenInIt() {
        rememberLogin()
        // Keeps the controller, not the activity: after recreate, controller.get() gives the new
        // activity.
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        controller.get().navController.navigate(R.id.categoryFragment)
        val activity = openSettings(controller.get())
        fun languageRow(position: Int): View {
            activity.click(R.id.btnLanguage)
            val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerLanguages)
            // 27 languages; row 0, English, is marked selected while none is stored.
            assertEquals(27, list.adapter!!.itemCount)
            assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The current language (English when none is stored) only closes the dialog.
        languageRow(0).performClick()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertSame(activity, controller.get())
        // Picking the current language stores nothing and keeps the same activity.
        assertFalse(prefs("bravara_prefs").contains("selected_language"))

        val german = languageRow(4)
        assertEquals("German", (german as TextView).text.toString())
        german.performClick()
        idle()
        assertEquals("de", prefs("bravara_prefs").getString("selected_language", null))
        val recreated = controller.get()
        // A new activity proves the screen was recreated in the chosen language.
        assertNotSame(activity, recreated)
        assertEquals("de", recreated.resources.configuration.locales[0].language)
        assertEquals(R.id.settingsFragment, recreated.destination())
    }

    @Test
    fun aStoredLanguageIsAppliedAtTheNextStart() {
        // The first start, with nothing stored, runs in English.
        assertEquals("en", launchMain().resources.configuration.locales[0].language)
        prefs("bravara_prefs").edit().putString("selected_language", "de").commit()
        // openSettings launches a second MainActivity, which reads the stored language when it
        // starts.
        val activity = openSettings()
        assertEquals("de", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun supportShowsTheQrCodeAndContactsOrAToastWhenThePanelIsDownButNoneOnceLeft() {
        rememberLogin()
        val activity = openSettings()
        activity.click(R.id.btnSupport)
        val dialog = ShadowDialog.getLatestDialog()
        val qr = dialog.findViewById<ImageView>(R.id.imgQrCode)
        waitUntil("the support info") { qr.visibility == View.VISIBLE }
        // Reads the QR code back with ZXing, so the test checks the encoded text and not only that
        // an image is shown.
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("https://t.me/bravara_support", MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        assertEquals("Telegram: @bravara_support", dialog.text(R.id.txtTelegram))
        assertEquals("Discord: bravara#0001", dialog.text(R.id.txtDiscord))
        dialog.findViewById<View>(R.id.btnClose).performClick()

        panelUnreachable()
        activity.click(R.id.btnSupport)
        waitUntil("the support failure toast") {
            ShadowToast.getTextOfLatestToast() == "Failed to load support information"
        }

        ShadowToast.reset()
        panelSilent() // the request is still running when the screen is left
        activity.click(R.id.btnSupport)
        // Leaves the screen while the call hangs; within 500 ms of looper time it must show no
        // toast.
        activity.navController.popBackStack()
        idle(500)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountInfoShowsUserOrPinTypeDeviceAndExpiry() {
        rememberLogin()
        val activity = openSettings()
        fun accountInfo(): Dialog = activity.click(R.id.btnAccountInfo).let { ShadowDialog.getLatestDialog() }

        var dialog = accountInfo()
        assertEquals("Username: alice", dialog.text(R.id.txtUsername))
        assertEquals("Login type: DNS", dialog.text(R.id.txtLoginType))
        // The device id lives in its own prefs file, so it stays the same when the login prefs are
        // cleared below.
        val deviceId = prefs("bravara_device_prefs").getString("device_id", null)!!
        assertEquals("Device ID: $deviceId", dialog.text(R.id.txtDeviceId))
        assertTrue(dialog.text(R.id.txtExpiry), dialog.text(R.id.txtExpiry).endsWith("(30 days left)"))

        // A lifetime account: the login leaves is_lifetime and no days_remaining.
        rememberLogin("bob", "bob-pass", 102)
        // rememberLogin stores 30 days, so they are removed to match a lifetime login.
        prefs(Configs.PREF_NAME).edit().putBoolean("is_lifetime", true).remove("days_remaining").commit()
        dialog = accountInfo()
        assertEquals("Username: bob", dialog.text(R.id.txtUsername))
        assertEquals("Expiry: Lifetime", dialog.text(R.id.txtExpiry))

        // A PIN login with "remember me", one day left.
        prefs(Configs.PREF_NAME).edit().clear().putString("pin", "1234").putString("login_type", "pin")
            .putBoolean("remember_me", true).putBoolean("is_lifetime", false).putInt("days_remaining", 1).commit()
        dialog = accountInfo()
        assertEquals("Username: PIN", dialog.text(R.id.txtUsername))
        assertEquals("Login type: PIN", dialog.text(R.id.txtLoginType))
        assertEquals("Device ID: $deviceId", dialog.text(R.id.txtDeviceId))
        assertTrue(dialog.text(R.id.txtExpiry), dialog.text(R.id.txtExpiry).endsWith("(1 day left)"))
    }
}
