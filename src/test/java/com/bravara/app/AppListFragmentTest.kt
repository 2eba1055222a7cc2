package com.bravara.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.license.AppListCache
import com.bravara.app.model.AppModel
import com.bravara.app.ui.applist.AppListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app list of a category: loading and storing, the search filter, opening an app, the error path. */
@RunWith(RobolectricTestRunner::class)
class AppListFragmentTest : PanelTest() {

    /**
     * The names category 1 holds on the panel, in display order. The tests compare whole lists, so
     * the order matters.
     */
    private val streaming = listOf("Bravara Player", "Cinema Box", "Series Hub")

    /** The app list of category 1 with the arguments CategoryFragment.openCategory passes. */
    private fun openStreaming(): Pair<MainActivity, AppListFragment> {
        rememberLogin()
        val activity = openBehindLicence(R.id.appListFragment,
            Bundle().apply { putString("categoryId", "1"); putString("categoryName", "Streaming") })
        return activity to activity.currentFragment() as AppListFragment
    }

    /**
     * Reads only the rows the RecyclerView has laid out. It equals the full list only while every
     * item fits on screen.
     */
    private fun AppListFragment.shown() = binding!!.recycler.let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() }
    }

    @Test
    fun loadsAndStoresTheAppsAndOpensOne() {
        val (activity, list) = openStreaming()
        waitUntil("the apps shown") { list.shown() == streaming }
        assertEquals("Streaming", list.binding!!.txtTitle.text.toString())
        assertEquals(streaming, AppListCache.appsByCategory["1"]!!.map { it.name })
        // Row 1 is the second app, so the detail screen must receive that app and not the first
        // one.
        list.binding!!.recycler.getChildAt(1).performClick()
        idle()
        assertEquals(R.id.appDetailFragment, activity.destination())
        val args = activity.navController.currentBackStackEntry!!.arguments!!
        assertEquals("Cinema Box", args.getParcelable<AppModel>("appModel")!!.name)
        assertEquals("1", args.getString("categoryId"))
    }

    @Test
    fun filtersByNameOrDescriptionIgnoringCase() {
        val (_, list) = openStreaming()
        val b = list.binding!!
        waitUntil("the apps shown") { list.shown() == streaming }
        b.edtSearch.setText("cinema")
        waitUntil("a name match") { list.shown() == listOf("Cinema Box") }
        // Upper case text that appears only in a description checks both the searched field and
        // the case folding.
        b.edtSearch.setText("EPISODES")
        waitUntil("a description match, any case") { list.shown() == listOf("Series Hub") }
        b.edtSearch.setText("radio")
        waitUntil("no match") { list.shown().isEmpty() }
        assertEquals(View.VISIBLE, b.emptyState.visibility)
        assertEquals(context.getString(R.string.no_apps_found_for_query, "radio"), b.txtEmpty.text.toString())
        b.btnClearSearch!!.performClick()
        waitUntil("all apps again") { list.shown() == streaming }
        assertEquals(View.GONE, b.emptyState.visibility)
    }

    @Test
    fun panelDownWithNothingCachedShowsTheFailureAndTheEmptyState() {
        panelUnreachable()
        val (_, list) = openStreaming()
        waitUntil("the failure toast") { ShadowToast.showedToast(context.getString(R.string.failed_to_load_apps)) }
        assertEquals(View.VISIBLE, list.binding!!.emptyState.visibility)
        assertEquals(emptyList<String>(), list.shown())
    }

    /**
     * The small window makes the list taller than the screen, so scrolling moves the first visible
     * position.
     */
    @Test
    @Config(qualifiers = "w480dp-h240dp")
    fun aResumeKeepsWhereTheUserScrolledAfterComingBackFromAnApp() {
        val (activity, list) = openStreaming()
        waitUntil("the apps loaded") { list.apps.size == 3 }
        list.binding!!.recycler.scrollToPosition(2)
        idle()
        val first = { (list.binding!!.recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() }
        assertTrue(first() > 0)
        list.binding!!.recycler.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        activity.navController.popBackStack()
        idle(500)
        // The user scrolls back to the top before the resume. A resume must not restore the
        // position saved when leaving for the app.
        list.binding!!.recycler.scrollToPosition(0)
        idle()
        controller.pause().stop().start().resume()
        idle(500)
        assertEquals(0, first())
    }
}
