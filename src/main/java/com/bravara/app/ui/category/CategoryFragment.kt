package com.bravara.app.ui.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.bravara.app.model.CategoryResponse
import app.home.list.CategoryAdapter
import app.home.list.FeaturedAppsAdapter
import app.home.list.ScaleTouchListener
import databinding.CategoryBinding
import app.background.ModeDispatcher
import app.inapp.InAppNotificationStore
import app.license.DeviceUtils
import app.license.AppListCache
import category.ActionRunnable
import category.AppListFetcher
import category.CategoriesFetcher
import category.CategoryFocusAction
import category.CategoryFocusTask
import category.CategoryInitLoader
import category.CategoryKeyListener
import category.CategorySelectionAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The category home screen, with a vertical category list, a horizontal row of featured apps,
 * buttons for settings and notifications, and a badge showing the notification count.
 */
class CategoryFragment : Fragment() {

    internal var binding: CategoryBinding? = null
    internal lateinit var adapter: CategoryAdapter
    internal lateinit var featuredAdapter: FeaturedAppsAdapter
    internal var lastClickedCategoryId: String? = null
    internal var scrollPosition = 0
    internal var scrollOffset = 0

    /** Set when the view is created: CategoryInitLoader already fetches for the resume that follows. */
    private var skipNextRefresh = false

    /**
     * The binding for the helpers that run only while the view exists; it throws once the view is
     * destroyed.
     */
    internal val viewBinding: CategoryBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_category, container, false)
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))

        val btnNotifications = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnNotifications)
            ?: missingView(R.id.btnNotifications)
        val btnSettings = ViewBindings.findChildViewById<ImageButton>(v, R.id.btnSettings)
            ?: missingView(R.id.btnSettings)
        val emptyState = ViewBindings.findChildViewById<LinearLayout>(v, R.id.emptyState)
            ?: missingView(R.id.emptyState)
        val featuredAppsContainer = ViewBindings.findChildViewById<LinearLayout>(v, R.id.featuredAppsContainer)
            ?: missingView(R.id.featuredAppsContainer)
        val recycler = ViewBindings.findChildViewById<RecyclerView>(v, R.id.recycler)
            ?: missingView(R.id.recycler)
        val recyclerFeatured = ViewBindings.findChildViewById<RecyclerView>(v, R.id.recyclerFeatured)
            ?: missingView(R.id.recyclerFeatured)
        // txtEmpty and txtTitle are required but not kept in the binding
        ViewBindings.findChildViewById<TextView>(v, R.id.txtEmpty)
            ?: missingView(R.id.txtEmpty)
        val txtNotifBadge = ViewBindings.findChildViewById<TextView>(v, R.id.txtNotifBadge)
            ?: missingView(R.id.txtNotifBadge)
        ViewBindings.findChildViewById<TextView>(v, R.id.txtTitle)
            ?: missingView(R.id.txtTitle)
        binding = CategoryBinding(
            v as LinearLayout,
            btnNotifications,
            btnSettings,
            emptyState,
            featuredAppsContainer,
            recycler,
            recyclerFeatured,
            txtNotifBadge
        )
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, ModeDispatcher(3))

        if (DeviceUtils.isTablet(requireContext())) {
            DeviceUtils.scaleViewTree(binding!!.root, 0.75f)
        }

        // The second callback moves focus up from the first category row.
        adapter = CategoryAdapter(
            CategorySelectionAction(this, 0),
            CategoryFocusAction(this, 0)
        )
        binding!!.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recycler.adapter = adapter

        // Setup featured recycler
        featuredAdapter = FeaturedAppsAdapter(
            CategorySelectionAction(this, 1),
            CategoryFocusAction(this, 1)
        )
        val featuredLayoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding!!.recyclerFeatured.layoutManager = featuredLayoutManager
        binding!!.recyclerFeatured.adapter = featuredAdapter

        // When focus lands on the featured row, its focused item is centred; for example, a row
        // 1000 wide with a 200-wide item gives an offset of (1000-200)/2 = 400. Focus on the row
        // itself (no item) or elsewhere on the screen centres nothing.
        binding!!.recyclerFeatured.setOnFocusChangeListener { _, hasFocus: Boolean ->
            if (hasFocus) {
                binding!!.recyclerFeatured.focusedChild?.let { focused ->
                    val offset = (binding!!.recyclerFeatured.width - focused.width) / 2
                    featuredLayoutManager.scrollToPositionWithOffset(
                        binding!!.recyclerFeatured.getChildAdapterPosition(focused),
                        offset
                    )
                }
            }
        }

        // After a width change the focused item would drift off centre, so it is centred again
        // using the new width.
        binding!!.recyclerFeatured.addOnLayoutChangeListener(
            View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val newWidth = right - left
            val oldWidth = oldRight - oldLeft
            if (newWidth != oldWidth) {
                binding!!.recyclerFeatured.focusedChild?.let { focused ->
                    val offset = (binding!!.recyclerFeatured.width - focused.width) / 2
                    featuredLayoutManager.scrollToPositionWithOffset(
                        binding!!.recyclerFeatured.getChildAdapterPosition(focused),
                        offset
                    )
                }
            }
        })

        // Restore scroll position if available
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt("scroll_position", 0)
            scrollOffset = savedInstanceState.getInt("scroll_offset", 0)
            lastClickedCategoryId = savedInstanceState.getString("last_clicked_category_id")
        }

        binding!!.btnSettings.setOnClickListener {
            findNavController().navigate(R.id.action_category_to_settings)
        }
        binding!!.btnSettings.setOnTouchListener(ScaleTouchListener(8))
        binding!!.btnNotifications.setOnClickListener {
            findNavController().navigate(R.id.action_category_to_notifications)
        }
        binding!!.btnNotifications.setOnTouchListener(ScaleTouchListener(7))
        // On key-down of D-pad up (a press made on the header itself), focus moves to the category
        // list and it scrolls back to the top. Returning true consumes the event. Every other key
        // goes to CategoryKeyListener: D-pad down focuses the first featured item, or with no
        // featured row scrolls the list to the top; the rest fall through to default handling.
        binding!!.btnNotifications.setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP &&
                event.action == android.view.KeyEvent.ACTION_DOWN
            ) {
                binding!!.recycler.requestFocus()
                binding!!.recycler.post {
                    binding!!.recycler.smoothScrollToPosition(0)
                }
                true
            } else {
                CategoryKeyListener(this@CategoryFragment, 0).onKey(v, keyCode, event)
            }
        }
        // Called here so the badge is already correct on first draw, and called again in onResume
        // to pick up changes.
        updateBadge()
        binding!!.btnSettings.setOnKeyListener { v, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP &&
                event.action == android.view.KeyEvent.ACTION_DOWN
            ) {
                binding!!.recycler.requestFocus()
                binding!!.recycler.post {
                    binding!!.recycler.smoothScrollToPosition(0)
                }
                true
            } else {
                CategoryKeyListener(this@CategoryFragment, 1).onKey(v, keyCode, event)
            }
        }

        skipNextRefresh = true
        viewLifecycleOwner.lifecycleScope.launch {
            CategoryInitLoader(this@CategoryFragment).load()
        }
    }

    /**
     * Uses the same keys as the restore in onViewCreated; any change must update both places.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding?.let { b ->
            val rv = b.recycler
            val lm = rv.layoutManager as? LinearLayoutManager
            if (lm != null) {
                val firstPos = lm.findFirstVisibleItemPosition()
                val firstChild = rv.getChildAt(0)
                val offset = firstChild?.top ?: 0
                outState.putInt("scroll_position", firstPos)
                outState.putInt("scroll_offset", offset)
            }
        }
        lastClickedCategoryId?.let { outState.putString("last_clicked_category_id", it) }
    }

    override fun onResume() {
        super.onResume()
        updateBadge()
        viewLifecycleOwner.lifecycleScope.launch {
            if (skipNextRefresh) skipNextRefresh = false else refreshLists(this)
        }
        // Restore scroll position
        if (scrollPosition > 0 || lastClickedCategoryId != null) {
            binding!!.recycler.post(CategoryFocusTask(this, 0))
        }
    }

    /**
     * Only scrolls when the list has items. Focus is requested 200 ms later so the smooth scroll
     * can bring row 0 into layout, since findViewHolderForAdapterPosition returns null for a row
     * that is not laid out.
     */
    fun scrollToTop() {
        if (adapter.itemCount > 0) {
            binding!!.recycler.post {
                binding!!.recycler.smoothScrollToPosition(0)
                binding!!.recycler.postDelayed({
                    binding!!.recycler.requestFocus()
                    binding!!.recycler.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                }, 200)
            }
        }
    }

    /**
     * The visited category id is stored in app-private preferences with apply(), which writes
     * asynchronously, before the app list opens.
     */
    internal fun openCategory(category: CategoryResponse) {
        requireContext()
            .getSharedPreferences("bravara_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_visited_category_id", category.id)
            .apply()
        val bundle = Bundle().apply {
            putString("categoryId", category.id)
            putString("categoryName", category.name)
        }
        findNavController().navigate(
            R.id.action_category_to_appList, bundle, null
        )
    }

    /**
     * The badge shows at most "99+"; for example, 150 notifications show as "99+", and zero hides
     * the badge. It requires a live view because it uses binding!!.
     */
    fun updateBadge() {
        val notifications = InAppNotificationStore.loadNotifications(requireContext())
        val count = notifications.size

        if (count > 0) {
            binding!!.txtNotifBadge.text = if (count > 99) "99+" else count.toString()
            binding!!.txtNotifBadge.visibility = View.VISIBLE
        } else {
            binding!!.txtNotifBadge.visibility = View.GONE
        }
    }

    /**
     * Fetches categories and featured apps again while the screen is shown and applies what came
     * back through ActionRunnable; a failed fetch leaves that list as it is.
     */
    private suspend fun refreshLists(scope: CoroutineScope) {
        val prefs = requireContext().getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)
        val loginType = prefs.getString("login_type", null)
        val userId = prefs.getInt("manual_user_id", -1).takeIf { it > 0 }
        val username = prefs.getString("username", null)
        val freshCategories = CategoriesFetcher(loginType, userId, username).fetch()
        val freshFeatured = AppListFetcher(AppListCache.featuredApps, loginType, userId, username).fetch()
        // The view may be gone once the fetches return.
        if (!isAdded || view == null) return
        ActionRunnable(freshCategories, freshFeatured, scope, this).run()
    }

    /**
     * Gives the first featured app a short scale bounce (to 1.08 and back), drawing the eye to the
     * row once fresh featured apps are shown. Nothing happens while that item is not laid out.
     */
    fun playBounceOnFirstFeaturedItem() {
        val first = binding?.recyclerFeatured?.findViewHolderForAdapterPosition(0)?.itemView ?: return
        first.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200L).withEndAction {
            first.animate().scaleX(1f).scaleY(1f).setDuration(200L).start()
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
