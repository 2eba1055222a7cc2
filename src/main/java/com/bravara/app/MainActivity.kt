package com.bravara.app

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.background.DispatchRunnable
import app.background.LicenseCheckCoroutine
import app.background.ModeDispatcher
import app.background.NotificationFetchCoroutine
import app.background.NotificationNavData
import app.background.NotifyRunnable
import app.background.PollingRunnable
import app.license.AppListCache
import app.license.DeviceUtils
import app.ui.appdetail.toAppModel
import com.bravara.app.databinding.ActivityMainBinding
import com.bravara.app.model.AppModel
import com.bravara.app.model.AppResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The single activity: hosts the navigation graph, owns the APK download and install state, opens
 * the screen a notification points at once the user is past the splash and login screens, and
 * runs the periodic notification poll, heartbeat and license checks.
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding

    /** Main-thread handler that polls the running download once a second (PollingRunnable kind 0). */
    val downloadHandler = Handler(Looper.getMainLooper())
    /**
     * Kind 0 is the download poll; keep this one instance, since downloadApk removes it by
     * identity before reposting.
     */
    val downloadPollRunnable: Runnable = PollingRunnable(this, 0)

    /** DownloadManager id of the running APK download; -1 when there is none. */
    var downloadId: Long = -1L
    var pendingDownloadFile: File? = null
    var pendingDownloadItem: AppModel? = null

    /** Handler for the periodic jobs: notification poll and heartbeat, license verification. */
    val pollHandler = Handler(Looper.getMainLooper())

    /** A second back press within this many ms of the previous one exits. */
    val backPressInterval: Long = 2000L
    var backPressedTime: Long = 0L

    /** Notification target waiting until the category screen is reached. */
    private var pendingNotification: NotificationNavData? = null
    /**
     * Guards the start so returning to the category screen never posts a second PollingRunnable
     * kind 1.
     */
    private var notificationPollStarted = false

    /**
     * A field initializer, because launchers must be registered before the activity is started.
     */
    @Suppress("UNCHECKED_CAST")
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ModeDispatcher(0) as ActivityResultCallback<Boolean>)

    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved language nothing is applied; it runs before the content view is inflated.
        getSharedPreferences("bravara_prefs", Context.MODE_PRIVATE).getString("selected_language", null)?.let { DeviceUtils.applyLanguage(this, it) }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        onBackPressedDispatcher.addCallback(this, ExitOnBackCallback(this))

        // The notification poll and heartbeat start, and a notification that arrived before
        // login is opened, once the category screen shows (past the license check and login).
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.categoryFragment) {
                if (!notificationPollStarted) {
                    notificationPollStarted = true
                    pollHandler.post(PollingRunnable(this, 1))
                }
                if (pendingNotification != null) {
                    binding.root.post(NotifyRunnable(this, 3))
                }
            }
        }

        // Runs on the IO dispatcher in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO, block = LicenseCheckCoroutine(this))
        pollHandler.post(PollingRunnable(this, 2))

        handleNotificationIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    override fun onDestroy() {
        // Drops queued polls so neither handler runs against a destroyed activity.
        pollHandler.removeCallbacksAndMessages(null)
        downloadHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Reads the notification extras ("notification_type", "app_id", "category_id"). The target is
     * kept until the category screen is on the back stack, so a notification never skips the
     * license check on the splash screen or the login.
     */
    fun handleNotificationIntent(intent: Intent?) {
        // Intents without a notification type are ignored and leave any pending target as it is.
        val type = intent?.getStringExtra("notification_type") ?: return
        // A newer notification replaces a pending one that was not opened yet.
        pendingNotification = NotificationNavData(
            type,
            intent.getStringExtra("app_id"),
            intent.getStringExtra("category_id")
        )
        // Cleared through clearNotificationHandlingFlag, e.g. when handlePendingNotification finds
        // nothing pending.
        getSharedPreferences("bravara_notification_nav", Context.MODE_PRIVATE)
            .edit().putBoolean("handling_notification", true).apply()
        // Past login the target opens at once; otherwise the destination listener posts it on
        // reaching the category screen.
        if (isPastLogin(navController)) {
            binding.root.post(NotifyRunnable(this, 3))
        }
    }

    /**
     * Opens the pending notification's target: the app detail when it names an app, else the
     * category's app list, else the category screen.
     */
    fun handlePendingNotification(navController: NavController) {
        val navData = pendingNotification
        if (navData == null) {
            clearNotificationHandlingFlag()
            return
        }
        // Still before the category screen: the destination listener posts it again later.
        if (!isPastLogin(navController)) return
        // Cleared before navigating so a second post does not open the same target again.
        pendingNotification = null
        val appId = navData.appId
        val categoryId = navData.categoryId
        // With both ids the work goes to NotificationFetchCoroutine on the IO dispatcher.
        if (!appId.isNullOrBlank() && !categoryId.isNullOrBlank()) {
            lifecycleScope.launch(Dispatchers.IO, block = NotificationFetchCoroutine(navData, this, navController))
        } else if (!categoryId.isNullOrBlank()) {
            navigateToAppList(categoryId, navController)
            Handler(Looper.getMainLooper()).postDelayed(NotifyRunnable(this, 0), 5000L)
        } else {
            navigateToCategory(navController)
            Handler(Looper.getMainLooper()).postDelayed(NotifyRunnable(this, 1), 5000L)
        }
    }

    fun clearNotificationHandlingFlag() {
        getSharedPreferences("bravara_notification_nav", Context.MODE_PRIVATE)
            .edit().putBoolean("handling_notification", false).apply()
    }

    /** Asks for POST_NOTIFICATIONS on Android 13+; the answer is only logged (ModeDispatcher). */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Downloads the app's APK into the app's external files folder with the system
     * DownloadManager; the poll (PollingRunnable kind 0) installs it when it completes.
     */
    fun downloadApk(app: AppModel) {
        val url = app.apkUrl
        if (url.isNullOrBlank()) {
            Toast.makeText(this, getString(R.string.no_download_available), Toast.LENGTH_SHORT).show()
            return
        }
        // Characters other than letters, digits, dot, underscore and hyphen become "_", e.g. "My
        // App!" gives "My_App_.apk".
        val fileName = app.name.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".apk"
        val file = File(getExternalFilesDir(null), fileName)
        if (file.exists()) file.delete()
        try {
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(app.name)
                .setDescription(getString(R.string.downloading_app, app.name))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
            val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Only one download is tracked: a new call overwrites downloadId and the pending file
            // and item.
            downloadId = downloadManager.enqueue(request)
            pendingDownloadFile = file
            pendingDownloadItem = app
            Toast.makeText(this, getString(R.string.downloading_started), Toast.LENGTH_SHORT).show()
            // Removed before posting so a second download does not queue a second poll.
            downloadHandler.removeCallbacks(downloadPollRunnable)
            downloadHandler.post(downloadPollRunnable)
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to start download", e)
            Toast.makeText(this, getString(R.string.download_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the system installer for a downloaded APK through the FileProvider. Without the
     * permission to install unknown apps, the matching settings screen is opened instead.
     */
    fun installApk(file: File) {
        // From Android 8.0 installing needs this app's unknown-sources permission; without it the
        // user must grant it and try again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            Toast.makeText(this, getString(R.string.please_enable_install_permission), Toast.LENGTH_LONG).show()
            try {
                startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.unable_to_open_settings), Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The authority must match the manifest's FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "com.bravara.app.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK starts it in its
            // own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.no_app_found_to_install_apk), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to open installer", e)
            Toast.makeText(this, getString(R.string.unable_to_open_installer), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /** True once the category screen is on the back stack, i.e. the license check and login are behind. */
        private fun isPastLogin(navController: NavController): Boolean = try {
            // getBackStackEntry throws IllegalArgumentException when the destination is not on the
            // back stack, which is the false case.
            navController.getBackStackEntry(R.id.categoryFragment)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

        /** Returns to the category screen if it is on the back stack. */
        @JvmStatic
        fun navigateToCategory(navController: NavController) {
            // Pops back to the category screen and keeps it; nothing changes when it is not on the
            // back stack.
            navController.popBackStack(R.id.categoryFragment, false)
        }

        /** Opens the app list of a category from the category screen. */
        @JvmStatic
        fun navigateToAppList(categoryId: String?, navController: NavController) {
            navigateToCategory(navController)
            // When the pop could not reach the category screen, e.g. before login, nothing is
            // opened.
            if (navController.currentDestination?.id != R.id.categoryFragment) return
            // The name falls back to "" when categories are not cached or no id matches.
            val categoryName = AppListCache.categories?.firstOrNull { it.id == categoryId }?.name.orEmpty()
            val bundle = Bundle().apply {
                putString("categoryId", categoryId)
                putString("categoryName", categoryName)
            }
            navController.navigate(R.id.action_category_to_appList, bundle, null)
        }

        /**
         * Opens the detail of a notification's app. The screen returns to the category screen
         * first; DispatchRunnable (kind 1) then navigates once that is current.
         */
        @JvmStatic
        fun navigateToAppDetail(app: AppResponse, navController: NavController, categoryId: String?) {
            val model = app.toAppModel()
            val bundle = Bundle().apply {
                putParcelable("appModel", model)
                putString("categoryId", categoryId)
                putBoolean("from_notification", true)
            }
            // Posted so the navigation to the detail runs after the pop has taken effect.
            navigateToCategory(navController)
            Handler(Looper.getMainLooper()).post(DispatchRunnable(navController, bundle))
        }
    }
}
