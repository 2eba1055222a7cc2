package com.bravara.app.ui.appdetail

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravara.app.R
import com.bravara.app.databinding.FragmentAppDetailBinding
import com.bravara.app.model.AppModel
import app.ui.appdetail.AppDetailAction
import app.ui.appdetail.AppDetailClickListener
import app.ui.appdetail.FocusHoverListener
import app.ui.appdetail.AppDetailRunnable
import app.ui.appdetail.ButtonRefreshRunnable
import app.ui.appdetail.MultiTypeHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.navigation.fragment.NavHostFragment
import androidx.core.view.WindowCompat
import app.license.ConfigStore
import app.license.DeviceUtils
import app.license.ImageLoaderHelper
import app.home.list.PreviewAdapter
import widgets.RoundedOutlineProvider
import app.home.list.ScaleFocusListener
import app.home.list.ScaleTouchListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.ui.appdetail.AppDownloadRefresher
import app.ui.appdetail.ChangelogChecker
import app.ui.appdetail.ChangelogDialog
import app.ui.appdetail.ChangelogErrorToastCoroutine
import app.ui.appdetail.ChangelogLoader
import app.ui.appdetail.CheckChangelogSuspend
import app.ui.appdetail.DetailLoadCoroutine
import app.ui.appdetail.DownloadStatusLoader
import app.ui.appdetail.NoChangelogToastCoroutine
import com.bravara.app.model.ChangelogResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import android.os.Build
import android.os.Parcelable

class AppDetailFragment : Fragment() {

    var binding: FragmentAppDetailBinding? = null
    lateinit var app: AppModel
    @JvmField
    var isLoadingMore = false
    var categoryId: String? = null
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val downloadProgressRunnable = ButtonRefreshRunnable(0, this)

    /**
     * Removing the pending runnable here stops it from firing while the fragment is off screen.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(downloadProgressRunnable)
    }

    override fun onResume() {
        super.onResume()
        // The post is made from an IO coroutine, but the handler is bound to the main looper, so
        // the runnable itself runs on the UI thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            mainHandler.post(downloadProgressRunnable)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, MultiTypeHandler(0, this))
        // A missing or unreadable "appModel" argument leaves the screen with nothing to show, so a
        // toast is shown and the fragment pops itself; returning here keeps later code from
        // touching the uninitialised lateinit app.
        app = getParcelableArg(
            requireArguments(),
            "appModel",
            AppModel::class.java
        ) ?: run {
            Toast.makeText(
                requireContext(),
                getString(R.string.unexpected_server_response),
                Toast.LENGTH_SHORT
            ).show()
            NavHostFragment.findNavController(this).popBackStack()
            return
        }
        // Read only after the app argument succeeded, since the early return skips it.
        categoryId = requireArguments().getString("categoryId")

        binding!!.btnChangelog.visibility = View.GONE
        binding!!.txtTitle.text = app.name
        binding!!.txtAppName.text = app.name
        // Runs before content is filled in, so every section starts fully opaque with the base
        // text colours.
        resetAlphas()

        binding!!.root.post(AppDetailRunnable(this, 1))

        // Round the icon corners with a 22dp radius
        val cornerRadius = requireContext().resources.displayMetrics.density * 22.0f
        binding!!.imgIcon.outlineProvider = RoundedOutlineProvider(cornerRadius, 3)
        binding!!.imgIcon.clipToOutline = true
        // Small icon in hero
        ImageLoaderHelper.loadImage(app.icon, binding!!.imgIcon, isPreview = false)
        // Hero background shows the icon as well
        ImageLoaderHelper.loadImage(app.icon, binding!!.imgHeroBackground, isPreview = false)

        // Build metadata line with version and updated info
        val infoParts = mutableListOf<String>()
        val version = app.version
        if (!version.isNullOrBlank()) {
            infoParts.add("Version ${app.version}")
        }
        // Skip "Updated recently" when opened from a notification
        val openedFromNotification = arguments?.getBoolean("from_notification", false) == true
        // A null hasActiveUpdate counts as 0, so only an explicit 1 marks the app updated without
        // consulting the expiry timestamp.
        val isUpdated = if ((app.hasActiveUpdate ?: 0) == 1) {
            true
        } else {
            val expiresAt = app.updateExpiresAt
            if (!expiresAt.isNullOrBlank()) {
                try {
                    // The pattern has no zone, so the timestamp is read in the device's default
                    // time zone; any parse failure is treated as not updated rather than failing
                    // the screen.
                    val expiryDate =
                        SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss",
                            Locale.US
                        ).parse(expiresAt)
                    // "Updated recently" shows only while the expiry is still in the future; an
                    // expiry at or before now hides it.
                    expiryDate != null && expiryDate.after(Date())
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }
        // Opening from a notification suppresses the label even when the update is active.
        if (isUpdated && !openedFromNotification) {
            infoParts.add("Updated recently")
        }

        // Parts are joined with a bullet, e.g. "Version 2.1 • Updated recently"; an empty list
        // yields an empty string, and the view is then hidden.
        binding!!.txtMetadata.text = infoParts.joinToString(" • ")
        if (infoParts.isEmpty()) {
            // No metadata, hide it
            binding!!.txtMetadata.visibility = View.GONE
        }

        val description = app.description
        if (description.isBlank()) {
            binding!!.txtDesc.text = ""
        } else {
            binding!!.txtDesc.text = description
            // Lifts any line limit and ellipsis from the layout so the whole description is shown.
            binding!!.txtDesc.maxLines = Integer.MAX_VALUE // Allow unlimited lines
            binding!!.txtDesc.ellipsize = null // No ellipsis
        }

        // Show previews if available – horizontal scroll
        val previews = listOfNotNull(app.preview1, app.preview2, app.preview3)
            .filter { it.isNotBlank() }

        if (previews.isEmpty()) {
            binding!!.screenshotsSection.visibility = View.GONE
        } else {
            binding!!.screenshotsSection.visibility = View.VISIBLE
            val previewAdapter = PreviewAdapter(AppDetailAction(0, this))
            previewAdapter.submitList(previews)
            binding!!.recyclerPreviews.layoutManager =
                LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            binding!!.recyclerPreviews.adapter = previewAdapter

            // Description moves focus down to the preview row
            binding!!.txtDesc.nextFocusDownId = binding!!.recyclerPreviews.id

            // Changelog button moves focus right to the back button
            binding!!.btnChangelog.nextFocusRightId = binding!!.btnBack.id
        }

        // Disable download button if no APK is available, downloads are disabled, or app is coming soon
        val noApkAvailable = app.apkUrl.isNullOrBlank()
        val downloadsAllowed = ConfigStore.isDownloadsEnabled(requireContext())
        // A null server flag counts as enabled, so only an explicit value other than 1 disables
        // downloads.
        val downloadsServerEnabled = (app.downloadsEnabled ?: 1) == 1
        // The button stays enabled and keeps its layout text unless at least one blocking
        // condition holds.
        if (!downloadsAllowed || !downloadsServerEnabled || app.isComingSoon == 1 || noApkAvailable) {
            binding!!.btnDownload.isEnabled = false
            binding!!.btnDownload.alpha = 0.6f
            // The branch order sets the message priority when several conditions hold: the local
            // config switch wins over the server flag, then coming soon, then a missing APK URL.
            // The else branch is reached only if none of the four match, which the outer condition
            // excludes.
            binding!!.btnDownload.text =
                when {
                    // A null message from either source falls back to the generic disabled string.
                    !downloadsAllowed ->
                        ConfigStore.loadRemoteConfig(requireContext()).downloadsDisabledMessage
                            ?: getString(R.string.downloads_temporarily_disabled)

                    !downloadsServerEnabled -> app.downloadsDisabledMessage
                        ?: getString(R.string.downloads_temporarily_disabled)

                    app.isComingSoon == 1 -> getString(R.string.coming_soon)

                    noApkAvailable -> getString(R.string.no_download_available)

                    else -> getString(R.string.download_apk)
                }
        }

        binding!!.btnBack.setOnClickListener(AppDetailClickListener(this, 0))
        binding!!.btnBack.setOnTouchListener(ScaleTouchListener(4))
        binding!!.btnBack.onFocusChangeListener = ScaleFocusListener(4)

        // Changelog button visibility
        refreshStatus()

        binding!!.btnDownload.setOnClickListener(AppDetailClickListener(this, 1))
        binding!!.btnDownload.setOnTouchListener(ScaleTouchListener(3))
        binding!!.btnDownload.isFocusable = true
        binding!!.btnDownload.isFocusableInTouchMode = false
        binding!!.btnDownload.onFocusChangeListener = ScaleFocusListener(3)
        binding!!.btnDownload.setOnHoverListener(FocusHoverListener())

        // On TV devices, set proper focus navigation
        if (isTvDevice()) {
            // When focus is on Back button: DOWN → Download button
            binding!!.btnBack.nextFocusDownId = binding!!.btnDownload.id
            // When focus is on Download button: DOWN → Description
            binding!!.btnDownload.nextFocusDownId = binding!!.txtDesc.id
        }

        // Replace the tinted background with the install button drawable
        binding!!.btnDownload.backgroundTintList = null
        binding!!.btnDownload.backgroundTintMode = null
        binding!!.btnDownload.setBackgroundResource(R.drawable.bg_install_button_premium_focused)

        // Apply view.post for TV devices only
        if (isTvDevice()) {
            binding!!.btnDownload.post(AppDetailRunnable(this, 2))
        }

        // The remote config is reloaded off the main thread, then DownloadStatusLoader brings the
        // download button up to date on the UI thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            DownloadStatusLoader(this@AppDetailFragment)
        }
        view.post(AppDetailRunnable(this, 0))
    }

    fun resetAlphas() {
        binding!!.root.alpha = ALPHA_VISIBLE
        binding!!.topBar.alpha = ALPHA_VISIBLE
        binding!!.topBar.background =
            null
        binding!!.heroCard.alpha = ALPHA_VISIBLE
        binding!!.heroBackground.alpha = ALPHA_VISIBLE
        binding!!.screenshotsSection.alpha = ALPHA_VISIBLE
        binding!!.descriptionSection.alpha = ALPHA_VISIBLE
        binding!!.txtTitle.alpha = ALPHA_VISIBLE
        binding!!.txtTitle.setTextColor(Color.WHITE)
        binding!!.txtAppName.alpha = ALPHA_VISIBLE
        binding!!.txtAppName.setTextColor(Color.WHITE)
        binding!!.txtMetadata.alpha = ALPHA_VISIBLE
        binding!!.txtMetadata.setTextColor(Color.parseColor("#DADADA"))
        binding!!.txtDesc.alpha = ALPHA_VISIBLE
        binding!!.txtDesc.setTextColor(Color.parseColor("#FF9CA3AF"))
        binding!!.imgIcon.alpha = ALPHA_VISIBLE
        binding!!.btnDownload.alpha = ALPHA_VISIBLE
        binding!!.btnBack.alpha = ALPHA_VISIBLE
        binding!!.btnChangelog.alpha = ALPHA_VISIBLE
        binding!!.recyclerPreviews.alpha = ALPHA_VISIBLE
    }

    fun refreshStatus() {
        if (!ConfigStore.isChangelogsEnabled(requireContext())) {
            binding!!.btnChangelog.visibility = View.GONE
            return
        }
        // CheckChangelogSuspend asks the panel on IO and shows the button only when the app has
        // changelog entries.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            CheckChangelogSuspend(this@AppDetailFragment).invoke(this)
        }
    }

    fun loadDetails(showAll: Boolean) {
        // Changelogs can be switched off in the remote config
        if (!ConfigStore.isChangelogsEnabled(requireContext())) {
            return
        }
        // A call with showAll=false is dropped while a previous load is still marked in progress;
        // showAll=true always proceeds.
        if (isLoadingMore && !showAll) return
        isLoadingMore = true
        // This uses the fragment's lifecycleScope, not the view's, so the block can run after the
        // view is gone; binding is therefore accessed null-safely.
        lifecycleScope.launch(Dispatchers.IO) {
            // showAll=true is the automatic load, which stays silent when there is nothing to show.
            ChangelogLoader(this@AppDetailFragment, showAll).load(this)
        }
    }

    /**
     * DetailLoadCoroutine's gate: the fragment is attached and changelogs are switched on.
     */
    fun canLoad(): Boolean = isAdded && ConfigStore.isChangelogsEnabled(requireContext())

    /**
     * Automatic check for an app with an update: ChangelogChecker shows the changelog only when
     * its newest entry has not been seen on this device.
     */
    suspend fun checkChangelog() = coroutineScope {
        ChangelogChecker(this@AppDetailFragment)
    }

    /**
     * Called on the main thread once ChangelogChecker found an unseen entry: DetailLoadCoroutine
     * starts a silent load unless one is already in progress.
     */
    fun showChangelog() {
        launchOnMain(DetailLoadCoroutine(this, null))
    }

    /**
     * Shows the loaded changelog. isLoadingMore stays set while the dialog is open;
     * DismissResetListener clears it. A load that ends after the view is gone shows nothing.
     */
    fun showChangelog(response: ChangelogResponse) {
        if (view == null) {
            isLoadingMore = false
            return
        }
        ChangelogDialog(response, this).show()
    }

    /**
     * A requested changelog has no entries: the button goes away and a toast says so.
     */
    fun hideChangelog() {
        binding?.btnChangelog?.visibility = View.GONE
        launchOnMain(NoChangelogToastCoroutine(this, null))
    }

    /**
     * A requested changelog could not be loaded.
     */
    fun showChangelogError() {
        launchOnMain(ChangelogErrorToastCoroutine(this, null))
    }

    /**
     * Reloads the remote config, then updates the download button (DownloadStatusLoader).
     */
    suspend fun updateInstallState() = coroutineScope {
        DownloadStatusLoader(this@AppDetailFragment)
    }

    /**
     * Fetches fresh app data and starts the download through MainActivity (AppDownloadRefresher).
     */
    suspend fun startDownload(view: View) = coroutineScope {
        with(AppDownloadRefresher(this@AppDetailFragment, view)) {
            refresh()
        }
    }

    /**
     * Reads a Parcelable argument the way androidx.core's BundleCompat.getParcelable does (that
     * class is newer than the core 1.6.0 used here): the typed call from API 34, the untyped one
     * before.
     */
    private fun <T : Parcelable> getParcelableArg(bundle: Bundle, key: String, clazz: Class<T>): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            bundle.getParcelable(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }

    /**
     * Starts one of the Java coroutine bodies (DetailLoadCoroutine, the toast coroutines) on the
     * main thread in the fragment's scope.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launchOnMain(body: Function2<Any?, Any?, Any?>) {
        lifecycleScope.launch(Dispatchers.Main, block = body as suspend CoroutineScope.() -> Unit)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val configuration = context.resources.configuration
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val density = metrics.density
        // Pixel sizes divided by density give dp, e.g. 1920px at density 2.0 is 960dp.
        val widthDp = metrics.widthPixels / density
        val heightDp = metrics.heightPixels / density
        val smallestWidthDp = Math.min(widthDp, heightDp)
        val isTelevisionMode =
            (configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        Log.d(TAG, "=== Device Configuration ===")
        Log.d(TAG, "Screen: ${metrics.widthPixels}x${metrics.heightPixels}px")
        Log.d(TAG, "Screen: ${widthDp}x${heightDp}dp")
        Log.d(TAG, "Smallest width: ${smallestWidthDp}dp")
        Log.d(
            TAG,
            "Orientation: ${if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "LANDSCAPE" else "PORTRAIT"}"
        )
        Log.d(TAG, "Touchscreen: " + context.packageManager.hasSystemFeature("android.hardware.touchscreen"))
        Log.d(TAG, "UI Mode: ${if (isTelevisionMode) "TELEVISION" else "NORMAL"}")
        Log.d(TAG, "Leanback: " + context.packageManager.hasSystemFeature("android.software.leanback"))
        Log.d(TAG, "Television: " + context.packageManager.hasSystemFeature("android.hardware.type.television"))
        Log.d(TAG, "isTv(): " + DeviceUtils.isTelevision(context))
        Log.d(TAG, "isLargeScreen(): " + DeviceUtils.isLargeScreen(context))
        Log.d(TAG, "===========================")
        // The binding is created only here and cleared in onDestroyView, so binding!! is valid
        // only between these two callbacks.
        binding = FragmentAppDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any queued post before the binding is cleared, so it cannot run against a null
        // binding.
        mainHandler.removeCallbacks(downloadProgressRunnable)
        // Restores the status bar appearance changed in onViewCreated.
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, true)
        binding = null
    }

    /**
     * True if any one of the three signals matches, so it can report a TV even when the UI mode is
     * normal.
     */
    private fun isTvDevice(): Boolean {
        // TV UI mode, or a leanback / television device
        val context = requireContext()
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature("android.software.leanback") ||
            context.packageManager.hasSystemFeature("android.hardware.type.television")
    }

    companion object {

        private const val TAG = "AppDetailFragment"
        private const val ALPHA_VISIBLE = 1f
    }
}
