package com.bravara.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import app.license.AppListCache
import com.bravara.app.panel.PanelUrl
import com.bravara.app.ui.login.Configs
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn
import java.net.ServerSocket
import java.time.Duration

/**
 * Base of the tests: each test gets its own panel stand-in on a free port and an empty
 * [AppListCache]; helpers wait on the main looper and begin behind the licence check.
 */
abstract class PanelTest {
    lateinit var panel: PanelStandIn
    private var reachable = true
    private var silent: ServerSocket? = null

    /** The controller of the MainActivity [launchMain] started last, to pause and resume it. */
    lateinit var controller: ActivityController<MainActivity>

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startPanel() {
        // Port 0 gives each test a free port. PanelUrl.API is global, so it is set again for every
        // test.
        panel = PanelStandIn.start(0)
        PanelUrl.API = panel.baseUrl()
        // AppListCache is static and outlives a test; clearing it keeps one test's lists from
        // reaching the next.
        AppListCache.categories = null
        AppListCache.featuredApps = null
        AppListCache.appsByCategory.clear()
    }

    @After
    fun stopPanel() {
        panel.stop()
        // Closing the silent socket frees its port and ends calls still waiting on it.
        silent?.close()
    }

    /** Points the app at a port where nothing listens. */
    fun panelUnreachable() {
        // launchMain then skips waiting for the licence toast.
        reachable = false
        panel.stop()
        PanelUrl.API = "http://localhost:" + panel.port() + "/api/"
    }

    /** Points the app at a port that takes connections and never answers, so its calls stay in flight. */
    fun panelSilent() {
        // Within one test a single socket is kept; stopPanel closes it.
        val socket = silent ?: ServerSocket(0).also { silent = it }
        PanelUrl.API = "http://localhost:" + socket.localPort + "/api/"
    }

    fun prefs(name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The login prefs as a user + password login with "remember me" leaves them. */
    fun rememberLogin(username: String = "alice", password: String = "alice-pass", userId: Int = 101) {
        prefs(Configs.PREF_NAME).edit()
            .putString("username", username).putString("password", password)
            .putString("login_type", "dns").putBoolean("remember_me", true)
            .putInt("manual_user_id", userId).putInt("days_remaining", 30).commit()
    }

    /** Runs the main looper for [ms] of its time, letting background threads go on meanwhile. */
    fun idle(ms: Long = 50) {
        // Example: idle(120) runs 50, 50 and then 20 ms of looper time, sleeping 5 ms of real time
        // before each step. A value of 0 or less runs nothing.
        var left = ms
        while (left > 0) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(50, left)))
            left -= 50
        }
    }

    /** Waits, running the main looper, until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The timeout counts wall-clock time. A condition that already holds returns without
        // idling.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Starts MainActivity. With the stand-in reachable, waits for the toast of MainActivity's own
     * licence check (refused) and clears it, so that a test sees only the toasts of its job.
     */
    fun launchMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get().also {
            idle()
            if (reachable) {
                waitUntil("MainActivity's licence check") { ShadowToast.shownToastCount() > 0 }
                // Clears the licence toast so that a test sees only its own.
                ShadowToast.reset()
            }
        }

    /** MainActivity with its NavController moved past the splash screen to [destination]. */
    fun openBehindLicence(destination: Int, args: Bundle? = null): MainActivity =
        launchMain().also {
            it.navController.navigate(destination, args)
            idle()
        }

    fun MainActivity.destination(): Int? = navController.currentDestination?.id

    /** The fragment of the current destination. */
    fun MainActivity.currentFragment(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
}
