package com.bravara.app

import android.content.Intent
import android.view.View
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.license.AppListCache
import app.license.LicenseErrorActivity
import com.bravara.app.panel.PanelUrl
import com.bravara.app.ui.login.Configs
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.login.LoginFragment.Companion.autoSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn

/** The login screen: its licence gate, its offline branch, and login by password, PIN and auto sign-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : PanelTest() {
    private lateinit var activity: MainActivity

    /**
     * Opens the login screen with the panel unreachable, so that its loader takes the offline
     * branch past the licence gate; then points the app at the stand-in again.
     */
    private fun openLoginPastTheGate(): LoginFragment {
        // A server started on port 0 and stopped at once leaves an address nothing listens on, so
        // calls to it fail as unreachable.
        val dead = PanelStandIn.start(0)
        PanelUrl.API = dead.baseUrl()
        dead.stop()
        activity = launchMain()
        // Cleared so that the wait below sees only the login screen's toast.
        ShadowToast.reset()
        activity.navController.navigate(R.id.loginFragment)
        waitUntil("the offline branch's toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        // Pointed back only after the offline toast, so that the login calls below reach the
        // panel.
        PanelUrl.API = panel.baseUrl()
        ShadowToast.reset()
        return activity.currentFragment() as LoginFragment
    }

    private fun LoginFragment.shows(group: Int) = binding.root.findViewById<View>(group).visibility == View.VISIBLE

    private fun waitForToast(text: String) =
        waitUntil("the toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun theGateStartsLicenseErrorActivityAndFinishesMainActivity() {
        val activity = openBehindLicence(R.id.loginFragment)
        // With the panel reachable the licence check fails, so the login screen hands off to the
        // error activity.
        waitUntil("LicenseErrorActivity") { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LicenseErrorActivity::class.java.name, started.component?.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // Only the two task flags are compared; other flags may be set as well.
        assertEquals(flags, started.flags and flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineTheCachedLoginTypeChoosesTheForm() {
        var login = openLoginPastTheGate()
        assertTrue(login.shows(R.id.groupDnsLogin))
        assertTrue(!login.shows(R.id.groupPinLogin))

        // The cached login type, read on the offline branch, selects the PIN form.
        prefs(Configs.PREF_NAME).edit().putString("login_type", "pin").commit()
        login = openLoginPastTheGate()
        assertTrue(login.shows(R.id.groupPinLogin))
        assertTrue(!login.shows(R.id.groupDnsLogin))
    }

    @Test
    fun userAndPasswordLoginWithRememberMe() {
        // A test WorkManager lets the login enqueue the notification polling work.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val login = openLoginPastTheGate()
        login.binding.edtUsername.setText("alice")
        login.binding.edtPassword.setText("alice-pass")
        login.binding.checkRememberMeDns.isChecked = true
        login.binding.btnLoginDns.performClick()
        waitUntil("the home screen") { activity.destination() == R.id.categoryFragment }
        // The toast must use the plural form for the 30 days remaining that the panel reports for
        // this account.
        assertEquals(activity.resources.getQuantityString(R.plurals.days_remaining, 30, 30), ShadowToast.getTextOfLatestToast())

        val saved = prefs(Configs.PREF_NAME)
        assertEquals("alice", saved.getString("username", null))
        assertEquals("alice-pass", saved.getString("password", null))
        assertEquals("dns", saved.getString("login_type", null))
        assertTrue(saved.getBoolean("remember_me", false))
        // 101 is the user id the panel returns for this account.
        assertEquals(101, saved.getInt("manual_user_id", 0))
        val deviceId = prefs("bravara_device_prefs").getString("device_id", null)
        // The login's heartbeat, and the home screen's poll's.
        waitUntil("two heartbeats") { panel.calls("heartbeat") == 2 }
        assertEquals("dns", panel.heartbeats()[deviceId])
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("bravara_notification_polling").get()
        assertEquals(1, work.size)
        waitUntil("the preload") { AppListCache.categories?.size == 3 }
    }

    @Test
    fun userAndPasswordLoginRefusesEmptyFieldsAndAWrongPassword() {
        val login = openLoginPastTheGate()
        login.binding.edtUsername.setText("alice")
        login.binding.btnLoginDns.performClick()
        assertEquals(activity.getString(R.string.invalid_login_details), ShadowToast.getTextOfLatestToast())
        idle(500)
        // A missing password is refused before any call. The wait gives a stray call time to
        // arrive.
        assertEquals(0, panel.calls("login"))

        ShadowToast.reset()
        login.binding.edtPassword.setText("wrong")
        login.binding.btnLoginDns.performClick()
        waitForToast(activity.getString(R.string.invalid_login_details))
        assertEquals(1, panel.calls("login"))
        assertEquals(R.id.loginFragment, activity.destination())
    }

    @Test
    fun pinLogin() {
        val login = openLoginPastTheGate()
        login.binding.txtSwitchToPin.performClick()
        assertTrue(login.shows(R.id.groupPinLogin))
        login.binding.edtPin.setText("0000")
        login.binding.btnLoginPin.performClick()
        waitForToast(activity.getString(R.string.invalid_pin))
        assertEquals(R.id.loginFragment, activity.destination())

        login.binding.edtPin.setText("1234")
        login.binding.btnLoginPin.performClick()
        waitUntil("the home screen") { activity.destination() == R.id.categoryFragment }
    }

    @Test
    fun autoSignInUsesOnlyRememberedCredentials() {
        rememberLogin()
        // Credentials are stored but remember_me is off, so auto sign-in must not call login.
        prefs(Configs.PREF_NAME).edit().putBoolean("remember_me", false).commit()
        val login = openLoginPastTheGate()
        login.autoSignIn()
        idle(500)
        assertEquals(0, panel.calls("login"))

        prefs(Configs.PREF_NAME).edit().putBoolean("remember_me", true).commit()
        login.autoSignIn()
        waitUntil("the home screen") { activity.destination() == R.id.categoryFragment }
        assertEquals(1, panel.calls("login"))
    }

    @Test
    fun leavingTheLoginScreenWhileItsCallsRunShowsNoToast() {
        activity = launchMain()
        panelSilent() // the loader's config call stays in flight
        activity.navController.navigate(R.id.loginFragment)
        idle()
        // Reset once the splash screen has toasted, so that only a toast from the login screen
        // counts.
        ShadowToast.reset() // the splash screen's own, as it is left
        idle(500)
        activity.navController.popBackStack()
        idle(500)
        assertNull(ShadowToast.getTextOfLatestToast())

        // Covers both forms: a login call still pending when the screen is left must not toast
        // afterwards.
        for (pin in listOf(false, true)) {
            val login = openLoginPastTheGate()
            panelSilent() // the login call stays in flight
            if (pin) {
                login.binding.txtSwitchToPin.performClick()
                login.binding.edtPin.setText("1234")
                login.binding.btnLoginPin.performClick()
            } else {
                login.binding.edtUsername.setText("alice")
                login.binding.edtPassword.setText("alice-pass")
                login.binding.btnLoginDns.performClick()
            }
            idle(500)
            activity.navController.popBackStack()
            idle(500)
            assertNull(ShadowToast.getTextOfLatestToast())
        }
    }
}
