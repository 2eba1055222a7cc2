package com.bravara.app

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.inapp.InAppNotification
import app.inapp.InAppNotificationStore
import app.license.AppListCache
import com.bravara.app.model.AppModel
import com.bravara.app.model.AppResponse
import com.bravara.app.model.CategoryResponse
import com.bravara.app.ui.category.CategoryFragment
import com.google.gson.Gson
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home screen: categories and featured apps, the badge, opening a category or app, the D-pad. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class CategoryFragmentTest : PanelTest() {

    private fun MainActivity.home() = currentFragment() as CategoryFragment

    /**
     * These read the adapters' submitted lists rather than the views, so items off screen count
     * too.
     */
    private fun CategoryFragment.categories() = adapter.currentList.map { it.name }
    private fun CategoryFragment.featured() = featuredAdapter.currentList.map { it.name }

    /** The home screen behind the licence check, once the stand-in's lists are shown. */
    private fun openHome(): MainActivity = openBehindLicence(R.id.categoryFragment).also { activity ->
        waitUntil("both lists shown") {
            // Three is the size of both lists on the panel. Waiting for it keeps the assertions
            // off a half-loaded screen.
            activity.home().run { adapter.itemCount == 3 && featuredAdapter.itemCount == 3 }
        }
    }

    @Test
    fun showsAndStoresTheCategoriesAndFeaturedAppsOfThePanel() {
        rememberLogin()
        val home = openHome().home()
        val b = home.binding!!
        assertEquals(listOf("Streaming", "Tools", "Private"), home.categories())
        assertEquals(listOf("Bravara Player", "File Commander", "Series Hub"), home.featured())
        assertEquals("Streaming", b.recycler.getChildAt(0).findViewById<TextView>(R.id.txtName).text.toString())
        assertEquals(View.VISIBLE, b.featuredAppsContainer.visibility)
        assertEquals(listOf("Streaming", "Tools", "Private"), AppListCache.categories!!.map { it.name })
        assertEquals(listOf("Bravara Player", "File Commander", "Series Hub"), AppListCache.featuredApps!!.map { it.name })
        assertEquals(View.GONE, b.emptyState.visibility)
    }

    @Test
    fun panelDownShowsTheCacheSilentlyOrTheEmptyStateAndAToast() {
        rememberLogin()
        panelUnreachable()
        // With the panel down, the cached lists must be shown without a failure toast.
        AppListCache.categories = listOf(CategoryResponse("7", "Cached", null, 0))
        AppListCache.featuredApps = listOf(AppResponse("70", "Cached App", null, null, null, null, null, null, null, isFeatured = 1))
        val activity = openBehindLicence(R.id.categoryFragment)
        val failed = context.getString(R.string.failed_to_load_categories)
        val home = activity.home()
        // Waits until the view's coroutine scope has no child jobs left. That way the failed load
        // has ended before the lists and the toast are checked.
        waitUntil("the failed load to end") { home.viewLifecycleOwner.lifecycleScope.coroutineContext.job.children.none() }
        assertEquals(listOf("Cached"), home.categories())
        assertEquals(listOf("Cached App"), home.featured())
        assertFalse(ShadowToast.showedToast(failed))

        AppListCache.categories = null
        AppListCache.featuredApps = null
        // Navigating again builds a new home screen, which reloads now that the cache is empty.
        activity.navController.navigate(R.id.categoryFragment)
        waitUntil("the failure toast") { ShadowToast.showedToast(failed) }
        val b = activity.home().binding!!
        assertEquals(View.VISIBLE, b.emptyState.visibility)
        assertEquals(0, activity.home().adapter.itemCount)
        assertEquals(View.GONE, b.featuredAppsContainer.visibility)
    }

    @Test
    fun theBadgeShowsTheStoredCountUpTo99Plus() {
        rememberLogin()
        panelUnreachable() // the badge reads only the stored notifications
        fun store(count: Int) = InAppNotificationStore.getPreferences(context).edit().putString("notifications_json",
            Gson().toJson(List(count) { InAppNotification(it, "app", "t", "b", null, null, null, "", 0, false) })).commit()
        store(3)
        val home = openBehindLicence(R.id.categoryFragment).home()
        val badge = home.binding!!.txtNotifBadge
        assertTrue(badge.isShown)
        assertEquals("3", badge.text.toString())
        // Counts above 99 show as 99+. A count of zero hides the badge rather than showing 0.
        store(150)
        home.updateBadge()
        assertEquals("99+", badge.text.toString())
        store(0)
        home.updateBadge()
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun opensACategoryAfterItsPinAndAFeaturedApp() {
        rememberLogin()
        val activity = openHome()
        // Looks the list up again on each call, because returning to the home screen gives it a
        // new fragment and new views.
        fun click(list: (CategoryFragment) -> RecyclerView, position: Int) {
            idle() // lets a pop back to the home screen take effect
            waitUntil("the home screen") { activity.destination() == R.id.categoryFragment && list(activity.home()).adapter!!.itemCount == 3 }
            list(activity.home()).scrollToPosition(position)
            idle()
            list(activity.home()).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }
        fun args() = activity.navController.currentBackStackEntry!!.arguments!!

        click({ it.binding!!.recycler }, 0)
        assertEquals(R.id.appListFragment, activity.destination())
        assertEquals("1", args().getString("categoryId"))
        assertEquals("Streaming", args().getString("categoryName"))

        fun enterPin(pin: String) {
            // Position 2 is the third category, which asks for a PIN before it opens.
            click({ it.binding!!.recycler }, 2)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.editPin).setText(pin)
            dialog.findViewById<Button>(R.id.btnOk).performClick()
        }
        activity.navController.popBackStack()
        // A wrong PIN keeps the home screen and shows a toast. The right one opens category 3.
        enterPin("1111")
        val invalid = context.getString(R.string.invalid_pin)
        waitUntil("the invalid PIN toast") { ShadowToast.showedToast(invalid) }
        assertEquals(R.id.categoryFragment, activity.destination())
        enterPin("4321")
        waitUntil("the PIN category's list") { activity.destination() == R.id.appListFragment }
        assertEquals("3", args().getString("categoryId"))

        activity.navController.popBackStack()
        click({ it.binding!!.recyclerFeatured }, 0)
        assertEquals(R.id.appDetailFragment, activity.destination())
        val app = args().getParcelable<AppModel>("appModel")!!
        assertEquals("1001" to "Bravara Player", app.id to app.name)
    }

    @Test
    fun dpadUpReachesTheHeaderAndLeavesItForTheList() {
        rememberLogin()
        // Set before the window exists, so the activity starts outside touch mode and D-pad focus
        // moves as it does on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false) // for the window to come
        val activity = openHome()
        val b = activity.home().binding!!
        val root = activity.window.decorView.viewRootImpl
        root.windowFocusChanged(true) // keys reach only a focused window
        idle()
        assertFalse(b.root.isInTouchMode)
        fun send(action: Int, key: Int): View? {
            root.dispatchInputEvent(KeyEvent(action, key))
            idle()
            return activity.window.decorView.findFocus()
        }
        // A full key press is a down event then an up event. The focus is read after the up.
        fun press(key: Int) = send(KeyEvent.ACTION_DOWN, key).let { send(KeyEvent.ACTION_UP, key) }
        val firstCategory = b.recycler.findViewHolderForAdapterPosition(0)!!.itemView
        val firstFeatured = b.recyclerFeatured.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(firstCategory.requestFocus())

        // Up cycles from the categories to the featured row, then the header, then back to the
        // categories. Down from the header goes to the featured row.
        assertSame(firstFeatured, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(b.btnNotifications, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(firstFeatured, press(KeyEvent.KEYCODE_DPAD_DOWN))
        assertSame(b.btnNotifications, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(firstCategory, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(firstFeatured, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(b.btnNotifications, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(b.btnSettings, press(KeyEvent.KEYCODE_DPAD_RIGHT))
        assertSame(firstFeatured, press(KeyEvent.KEYCODE_DPAD_DOWN))
        assertSame(b.btnNotifications, press(KeyEvent.KEYCODE_DPAD_UP))
        assertSame(b.btnSettings, press(KeyEvent.KEYCODE_DPAD_RIGHT))
        // From the settings button, the key down alone moves the focus to the first category, and
        // the key up leaves it there.
        assertSame(firstCategory, send(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertSame(firstCategory, send(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
    }

    @Test
    fun theFeaturedRowCentresOnlyItsOwnItems() {
        rememberLogin()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val home = openHome().home()
        val b = home.binding!!
        // Its width changes while a header button has the focus.
        assertTrue(b.btnSettings.requestFocus())
        // Narrowing the row while a header button is focused must not pull the focus into the row.
        b.recyclerFeatured.layoutParams = b.recyclerFeatured.layoutParams.apply { width = 300 }
        idle()
        assertTrue(b.btnSettings.isFocused)
        // The row itself takes the focus while it has no items.
        home.featuredAdapter.submitList(emptyList())
        waitUntil("the row emptied") { b.recyclerFeatured.childCount == 0 }
        // An empty row must still accept the focus without failing.
        assertTrue(b.recyclerFeatured.requestFocus())
        idle()
    }
}
