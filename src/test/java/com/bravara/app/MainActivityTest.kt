package com.bravara.app

import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.bravara.app.panel.PanelUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.PanelStandIn

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var panel: PanelStandIn

    @Before
    fun startPanel() {
        panel = PanelStandIn.start(0)
        PanelUrl.API = panel.baseUrl()
    }

    @After
    fun stopPanel() = panel.stop()

    @Test
    fun startsOnTheSplashScreenOfTheNavGraph() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.splashFragment, host.navController.graph.startDestination)
        assertEquals(R.id.splashFragment, host.navController.currentDestination?.id)
    }
}
