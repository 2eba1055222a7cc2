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
import insets.NavigationInsetsListener
import app.license.AppListCache
import app.license.DeviceUtils
import kotlinx.coroutines.launch

/**
 * Shows the apps of one category, filters them by the search text and keeps the list scroll
 * position across navigation to app detail and across state restore.
 */
class AppListFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! uses are only valid while
     * the view exists.
     */
    private var binding: AppListBinding? = null
    private lateinit var listAdapter: AppListAdapter
    private var apps: List<AppResponse> = emptyList()

    // Scroll state tracking
    private var scrollPosition = 0
    private var scrollOffset = 0
    private var lastClickedAppId: String? = null

    /**
     * Missing arguments give an empty id, which then matches no entry in the cache lookup below.
     */
    private val categoryId: String by lazy {
        arguments?.getString("categoryId").orEmpty()
    }

    private val categoryName: String by lazy {
        arguments?.getString("categoryName").orEmpty()
    }

    /**
     * Matches case-insensitively against name or description; for example "cam" matches an app
     * named "Camera". A blank query restores the full list.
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
        // showApps has just hidden the hint, so this branch must run after it to replace the
        // generic empty text with the query-specific message.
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
        val v = inflater.inflate(R.layout.fragment_app_list, container, false)
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))

        // Every view except btnClearSearch is required
        val btnBack = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnBack)
            ?: missingView(R.id.btnBack)
        // Nullable on purpose: this view may be absent from the layout, so its listener is
        // attached with a safe call.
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
        // Built by hand instead of inflate(), so any required view missing from the layout fails
        // here with its resource name.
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
        // Applies navigation-bar insets to the root view.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, NavigationInsetsListener(2))

        if (DeviceUtils.isTablet(requireContext())) {
            DeviceUtils.dim(binding!!.root, 0.75f)
        }

        binding!!.txtTitle.text = categoryName

        // The scroll state is captured before navigating, because the view is destroyed on the way
        // to app detail and onResume needs these values to return to the same row.
        listAdapter = AppListAdapter { app ->
            lastClickedAppId = app.id
            // Save scroll position before navigating
            val lm = binding!!.recycler.layoutManager as? LinearLayoutManager
            scrollPosition = lm?.findFirstVisibleItemPosition() ?: 0
            val firstVisibleView = binding!!.recycler.getChildAt(0)
            // The top of the first child is zero or negative when that row is partly scrolled off,
            // and it is passed as the offset for the later scroll.
            scrollOffset = firstVisibleView?.top ?: 0
            
            val bundle = Bundle().apply {
                putString("appId", app.id)
            }
            findNavController().navigate(
                R.id.action_appList_to_appDetail,
                bundle, null, null
            )
        }
        // The adapter and layout manager must be attached before any cached list is submitted
        // below.
        binding!!.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recycler.adapter = listAdapter

        // Restore scroll position if available
        if (savedInstanceState != null) {
            // Values from a saved state replace the field defaults; the keys must match those
            // written in onSaveInstanceState.
            scrollPosition = savedInstanceState.getInt("scroll_position", 0)
            scrollOffset = savedInstanceState.getInt("scroll_offset", 0)
            lastClickedAppId = savedInstanceState.getString("last_clicked_app_id")
        }

        binding!!.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        binding!!.btnBack.setOnTouchListener(ScaleTouchListener(5))
        binding!!.btnBack.setOnFocusChangeListener(ScaleFocusListener(5))

        // The search button opens a separate search screen and passes the same category, whereas
        // edtSearch filters the list in place.
        binding!!.btnSearch.setOnClickListener {
            findNavController().navigate(
                R.id.searchFragment,
                Bundle().apply {
                    putString("categoryId", categoryId)
                    putString("categoryName", categoryName)
                },
                null
            )
        }
        binding!!.btnClearSearch?.setOnClickListener {
            binding!!.edtSearch.setText("")
            binding!!.edtSearch.requestFocus()
        }
        binding!!.edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                filterApps(s?.toString().orEmpty())
            }
        })
        binding!!.btnSearch.setOnTouchListener(ScaleTouchListener(6))
        binding!!.btnSearch.setOnFocusChangeListener(ScaleFocusListener(6))

        // Show cached data instantly
        val cache = AppListCache
        val cached = cache.cachedApps[categoryId]
        // A null or empty cache entry is handled like having no cached data.
        if (!cached.isNullOrEmpty()) {
            apps = cached
            showApps(cached)

            viewLifecycleOwner.lifecycleScope.launch {
            }
            // Returning here skips the no-cache path below.
            return
        }

        // No cached data
        binding!!.emptyState.visibility = View.GONE

        viewLifecycleOwner.lifecycleScope.launch {
        }
    }

    /**
     * Always hides the query hint, so callers that need it must set it again after calling this.
     */
    private fun showApps(list: List<AppResponse>) {
        listAdapter.submitList(list)
        binding!!.emptyState.visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        binding!!.txtEmptyHint.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding?.let { b ->
            val rv = b.recycler
            // A null layout manager writes no scroll keys, and restore then falls back to position
            // 0.
            val lm = rv.layoutManager as? LinearLayoutManager
            if (lm != null) {
                val firstPos = lm.findFirstVisibleItemPosition()
                val firstChild = rv.getChildAt(0)
                val offset = firstChild?.top ?: 0
                outState.putInt("scroll_position", firstPos)
                outState.putInt("scroll_offset", offset)
            }
        }
        lastClickedAppId?.let { outState.putString("last_clicked_app_id", it) }
    }

    override fun onResume() {
        super.onResume()
        // Restore scroll position
        if (scrollPosition > 0 || lastClickedAppId != null) {
            // Posted so the scroll runs after the list has laid out its items.
            binding!!.recycler.post {
                val lm = binding!!.recycler.layoutManager as? LinearLayoutManager
                // A zero offset uses the plain scroll, which only brings the item into view.
                if (scrollOffset != 0) {
                    lm?.scrollToPositionWithOffset(scrollPosition, scrollOffset)
                } else {
                    lm?.scrollToPosition(scrollPosition)
                }
                binding!!.recycler.requestFocus()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
