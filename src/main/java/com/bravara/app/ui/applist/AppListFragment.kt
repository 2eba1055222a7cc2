/*
 * Shows the apps of one category named in the fragment arguments, with in-place text search and a
 * return to the last scroll position. onCreateView builds the binding by looking up each view.
 * onViewCreated wires the list adapter, buttons and search, then either shows cached apps at once
 * and refreshes them, or starts a load when there is no cache. filterApps narrows the in-memory
 * apps list, and showApps pushes a list to the adapter and sets the empty state. Scroll position,
 * offset and last clicked app id are captured in onSaveInstanceState and onDestroyView, read back
 * from saved state, and reapplied through AppListRunnable posted from onResume.
 */
package com.bravara.app.ui.applist

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bravara.app.R
import com.bravara.app.model.AppResponse
import app.home.list.AppListAdapter
import app.home.list.ScaleFocusListener
import app.home.list.ScaleTouchListener
import databinding.AppListBinding
import app.background.ModeDispatcher
import app.license.AppListCache
import app.license.DeviceUtils
import app.applist.AppListRunnable
import app.applist.SearchClickListener
import app.applist.SearchTextWatcher
import app.applist.loadApps
import app.applist.refreshApps
import app.ui.appdetail.AppDetailAction
import kotlinx.coroutines.launch

class AppListFragment : Fragment() {

    /**
     * Non-null only from onCreateView until onDestroyView clears it, so every binding!! here
     * throws if reached outside that window.
     */
    internal var binding: AppListBinding? = null
    private lateinit var listAdapter: AppListAdapter
    /**
     * The full list for the category; filterApps always filters this list, so a blank query brings
     * every app back.
     */
    internal var apps: List<AppResponse> = emptyList()

    // Scroll state tracking
    internal var scrollPosition = 0
    internal var scrollOffset = 0
    /**
     * Saved under "last_clicked_app_id"; when set, onResume restores scroll even if scrollPosition
     * is 0.
     */
    internal var lastClickedAppId: String? = null

    /**
     * Empty when the arguments or the key are missing; it is also the key into
     * AppListCache.appsByCategory.
     */
    private val categoryId: String by lazy {
        arguments?.getString("categoryId").orEmpty()
    }

    internal val categoryName: String by lazy {
        arguments?.getString("categoryName").orEmpty()
    }

    /** The id of the category whose apps this screen lists. */
    internal fun currentCategory(): String = categoryId

    /**
     * Matching is a case-insensitive substring test on name or description: the query "cam" keeps
     * "Camera" and any app whose description contains "cam". An app with a null description can
     * match only by name.
     */
    fun filterApps(query: String) {
        if (query.isBlank()) {
            showApps(apps)
            return
        }
        val lowerQuery = query.lowercase()
        val filtered = apps.filter { app ->
            app.name.lowercase().contains(lowerQuery) ||
                (app.description?.lowercase()?.contains(lowerQuery) == true)
        }
        showApps(filtered)
        // showApps has just hidden the hint, so this branch sets the query-specific text and shows
        // the hint again when nothing matched.
        if (filtered.isEmpty() && query.isNotBlank()) {
            binding!!.txtEmpty.text = getString(R.string.no_apps_found_for_query, query)
            binding!!.txtEmptyHint.visibility = View.VISIBLE
            binding!!.emptyState.visibility = View.VISIBLE
        } else {
            binding!!.emptyState.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val v = inflater.inflate(R.layout.fragment_app_list, container, false)
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))

        // Every view except btnClearSearch is required
        val btnBack = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnBack)
            ?: missingView(R.id.btnBack)
        // Left nullable, so later uses go through ?. and the clear button is simply not wired when
        // it is absent.
        val btnClearSearch = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnClearSearch)
        val btnSearch = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnSearch)
            ?: missingView(R.id.btnSearch)
        val edtSearch = ViewBindings.findChildViewById<EditText>(v, R.id.edtSearch)
            ?: missingView(R.id.edtSearch)
        val emptyState = ViewBindings.findChildViewById<LinearLayout>(v, R.id.emptyState)
            ?: missingView(R.id.emptyState)
        val recycler = ViewBindings.findChildViewById<RecyclerView>(v, R.id.recycler)
            ?: missingView(R.id.recycler)
        val searchContainer = ViewBindings.findChildViewById<LinearLayout>(v, R.id.searchContainer)
            ?: missingView(R.id.searchContainer)
        val txtEmpty = ViewBindings.findChildViewById<TextView>(v, R.id.txtEmpty)
            ?: missingView(R.id.txtEmpty)
        val txtEmptyHint = ViewBindings.findChildViewById<TextView>(v, R.id.txtEmptyHint)
            ?: missingView(R.id.txtEmptyHint)
        val txtTitle = ViewBindings.findChildViewById<TextView>(v, R.id.txtTitle)
            ?: missingView(R.id.txtTitle)
        // The cast needs the layout root to be a LinearLayout; any other root throws
        // ClassCastException here.
        binding = AppListBinding(
            v as LinearLayout,
            btnBack,
            btnClearSearch,
            btnSearch,
            edtSearch,
            emptyState,
            recycler,
            searchContainer,
            txtEmpty,
            txtEmptyHint,
            txtTitle
        )
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, ModeDispatcher(2))

        if (DeviceUtils.isTablet(requireContext())) {
            // On tablets the whole view tree is scaled to 0.75.
            DeviceUtils.scaleViewTree(binding!!.root, 0.75f)
        }

        binding!!.txtTitle.text = categoryName

        // A click remembers the app and opens its detail screen with the app as "appModel".
        listAdapter = AppListAdapter(AppDetailAction(2, this))
        binding!!.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recycler.adapter = listAdapter

        // Restore scroll position if available
        if (savedInstanceState != null) {
            // Missing keys fall back to 0, which onResume treats as nothing to restore.
            scrollPosition = savedInstanceState.getInt("scroll_position", 0)
            scrollOffset = savedInstanceState.getInt("scroll_offset", 0)
            lastClickedAppId = savedInstanceState.getString("last_clicked_app_id")
        }

        binding!!.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        binding!!.btnBack.setOnTouchListener(ScaleTouchListener(5))
        binding!!.btnBack.setOnFocusChangeListener(ScaleFocusListener(5))

        // The search button shows or hides the search bar, whose edtSearch filters the list in
        // place.
        binding!!.btnSearch.setOnClickListener(SearchClickListener(this, 0))
        binding!!.btnClearSearch?.setOnClickListener {
            binding!!.edtSearch.setText("")
            binding!!.edtSearch.requestFocus()
        }
        binding!!.edtSearch.addTextChangedListener(SearchTextWatcher(0, this))
        binding!!.btnSearch.setOnTouchListener(ScaleTouchListener(6))
        binding!!.btnSearch.setOnFocusChangeListener(ScaleFocusListener(6))

        // Show cached data instantly
        val cached = AppListCache.appsByCategory[categoryId]
        // Cache-first path: cached apps show immediately, and the refresh runs in the view
        // lifecycle scope so it is cancelled with the view. The return keeps the load path below
        // from running as well.
        if (!cached.isNullOrEmpty()) {
            apps = cached
            showApps(cached)

            viewLifecycleOwner.lifecycleScope.launch {
                refreshApps(this@AppListFragment)
            }
            return
        }

        // No cached data
        binding!!.emptyState.visibility = View.GONE

        viewLifecycleOwner.lifecycleScope.launch {
            loadApps(this@AppListFragment, cached)
        }
    }

    /**
     * The hint is hidden on every call, so a plain empty list shows only the generic empty text.
     */
    internal fun showApps(list: List<AppResponse>) {
        listAdapter.submitList(list)
        binding!!.emptyState.visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        binding!!.txtEmptyHint.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding?.let { b ->
            val rv = b.recycler
            val lm = rv.layoutManager as? LinearLayoutManager
            if (lm != null) {
                // Returns RecyclerView.NO_POSITION (-1) for an empty list. It is stored as is, and
                // onResume ignores it because it is not above 0.
                val firstPos = lm.findFirstVisibleItemPosition()
                val firstChild = rv.getChildAt(0)
                // The top of the first child is negative when that row is partly scrolled off; a
                // row 30 px above the edge gives -30.
                val offset = firstChild?.top ?: 0
                outState.putInt("scroll_position", firstPos)
                outState.putInt("scroll_offset", offset)
            }
        }
        // Written only when set, so a restored getString yields null otherwise.
        lastClickedAppId?.let { outState.putString("last_clicked_app_id", it) }
    }

    override fun onResume() {
        super.onResume()
        // Restore scroll position
        if (scrollPosition > 0 || lastClickedAppId != null) {
            // post runs the restore after the messages already queued on the UI thread, rather
            // than inside onResume.
            binding!!.recycler.post(AppListRunnable(this, 2))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll state is captured when the view goes, because the view is destroyed on the way
        // to app detail and onResume needs these values to return to the same row.
        val lm = binding!!.recycler.layoutManager as? LinearLayoutManager
        // These fields live on the fragment, which outlives its view, so the values are still
        // there when onResume runs after returning.
        scrollPosition = lm?.findFirstVisibleItemPosition() ?: 0
        val firstVisibleView = binding!!.recycler.getChildAt(0)
        scrollOffset = firstVisibleView?.top ?: 0
        // Cleared last, because the two reads above still need the recycler.
        binding = null
    }
}
