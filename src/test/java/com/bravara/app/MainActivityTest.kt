package com.bravara.app

import android.os.Bundle
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The start (the splash screen's licence check, which the stand-in never passes) and back. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PanelTest() {

    @Test
    fun staysOnTheSplashScreenShowingTheLicenceFailureAndRetries() {
        val activity = launchMain()
        val message = activity.findViewById<TextView>(R.id.txtMessage)
        waitUntil("the licence failure text") { message.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.license_invalid), message.text.toString())
        // MainActivity's own check and the splash screen's first try: then the 2 s retry.
        val first = panel.calls("config")
        waitUntil("the retry's config call") { panel.calls("config") > first }
        // Three seconds cover more than one 2 s retry. The screen must still be the splash screen,
        // and no ping may have been sent.
        idle(3000)
        assertEquals(R.id.splashFragment, activity.destination())
        assertEquals(0, panel.calls("ping"))
        assertTrue(message.isShown)
        assertEquals(activity.getString(R.string.license_invalid), message.text.toString())
    }

    @Test
    fun backTwiceOnTheHomeScreenExits() {
        rememberLogin()
        val activity = openBehindLicence(R.id.categoryFragment)
        ShadowToast.reset()
        activity.onBackPressedDispatcher.onBackPressed()
        // The first back press only warns.
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterTheWindowOnlyToastsAgainAndBackElsewhereGoesBack() {
        rememberLogin()
        val activity = openBehindLicence(R.id.categoryFragment)
        ShadowToast.reset()
        activity.onBackPressedDispatcher.onBackPressed()
        Thread.sleep(activity.backPressInterval + 200) // the window is measured in wall-clock time
        activity.onBackPressedDispatcher.onBackPressed()
        // The second press, made outside the window, warns again instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)

        ShadowToast.reset()
        val args = Bundle().apply { putString("categoryId", "1"); putString("categoryName", "Streaming") }
        activity.navController.navigate(R.id.action_category_to_appList, args)
        idle()
        // Away from the home screen, back pops the stack and shows no exit warning.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.categoryFragment, activity.destination())
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
