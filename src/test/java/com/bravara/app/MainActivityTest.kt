package com.bravara.app

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: the splash screen's licence check against the stand-in, which never passes. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : PanelTest() {

    @Test
    fun staysOnTheSplashScreenShowingTheLicenceFailureAndRetries() {
        val activity = launchMain()
        val message = activity.findViewById<TextView>(R.id.txtMessage)
        waitUntil("the licence failure text") { message.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.license_invalid), message.text.toString())
        // MainActivity's own check and the splash screen's first try: then the 2 s retry.
        val first = panel.calls("config")
        waitUntil("the retry's config call") { panel.calls("config") > first }
        idle(3000)
        assertEquals(R.id.splashFragment, activity.destination())
        assertEquals(0, panel.calls("ping"))
        assertTrue(message.isShown)
    }
}
