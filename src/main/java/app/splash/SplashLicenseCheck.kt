/*
 * Runs the splash screen's startup sequence as a retry loop inside the caller's coroutine scope.
 * Each pass checks the license status from the server config, pings the server, refreshes the
 * remote config when needed, tries a remembered login, then navigates to the login screen and
 * returns. A license failure waits two seconds and starts the pass again. Any other exception
 * logs, may show a network-error toast, waits three seconds and retries. The loop ends only by
 * returning or when the scope is no longer active.
 */
package app.splash

import android.content.Context
import android.util.Log
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import app.license.ConfigStore
import app.license.LicenseVerifier
import app.license.RemoteConfigFetcher
import api.ApiClientProvider
import util.ToastUtils
import com.bravara.app.R
import com.bravara.app.model.LoginRequest
import com.bravara.app.model.PinLoginRequest
import com.bravara.app.ui.splash.SplashFragment
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks the panel license status, pings the server, refreshes the remote config when needed,
 * tries the remembered login and then moves on to the login screen.
 */
class SplashLicenseCheck(
    private val fragment: SplashFragment,
    private val isHandlingNotification: Boolean,
) {
    /**
     * Each continue or caught error restarts from the config fetch, so every retry sees fresh
     * server state.
     */
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                try {
                    val config = ApiClientProvider.authApi().getConfig()
                    // Any status other than exactly "valid" goes to local verification, including
                    // a different letter case.
                    if (config.licenseStatus != "valid") {
                        Log.w("SplashFragment", "Panel license status is not valid: " + config.licenseStatus)
                        val licenseValid = LicenseVerifier.verifyLicense(
                            fragment.requireContext(), config.licenseStatus,
                        )
                        // Startup blocks only when both checks fail: the verification of the
                        // reported status and the stored license check. Either one succeeding lets
                        // startup continue.
                        if (!licenseValid && !LicenseVerifier.isLicenseValid(fragment.requireContext())) {
                            Log.e("SplashFragment", "License verification failed - staying on splash")
                            // The failure UI is launched on Main without waiting for it, while
                            // this loop sleeps two seconds and then retries.
                            scope.launch(Dispatchers.Main) {
                                app.splash.LicenseFailureBlock(
                                    fragment = fragment,
                                )
                            }
                            delay(2000)
                            continue
                        }
                    }
                } catch (e: Exception) {
                    // When fetching or verifying the config throws, a stored valid license still
                    // lets startup continue despite the error.
                    Log.e("SplashFragment", "License check error", e)
                    if (!LicenseVerifier.isLicenseValid(fragment.requireContext())) {
                        scope.launch(Dispatchers.Main) {
                            app.splash.LicenseErrorBlock(fragment = fragment)
                        }
                        delay(2000)
                        continue
                    }
                }

                // The ping sits outside the license try, so a failure here reaches the outer catch
                // and its three-second retry.
                ApiClientProvider.authApi().ping(null, null, null)

                // Fetch the remote app config when needed
                val ctx = fragment.requireContext()
                // The config is refreshed when it is stale, or when the stored copy has version 1
                // and no updatedAt, such as a config never filled from the server.
                if (ConfigStore.isConfigStale(ctx) ||
                    (ConfigStore.loadRemoteConfig(ctx).version == 1 &&
                            ConfigStore.loadRemoteConfig(ctx).updatedAt == null)
                ) {
                    // The fetch suspends this pass until it finishes on the IO dispatcher. An
                    // exception from it goes to the outer retry.
                    withContext(Dispatchers.IO) { RemoteConfigFetcher.fetch(ctx) }
                }

                // Remembered login check
                val prefs = fragment.getAppPrefs()
                val loginType = prefs.getString("login_type", null)
                val rememberMe = prefs.getBoolean("remember_me", false)
                var loginSuccess = false

                // A login is attempted only when a login type is stored and remember_me is true.
                // Otherwise the pass goes straight to navigation.
                if (loginType != null && rememberMe) {
                    // The preferences are read lazily on first use in the conditions below. An
                    // unknown login type yields (null, null), which matches neither branch.
                    val credentialsToUse by lazy {
                        when (loginType) {
                            "manual" -> Pair(
                                fragment.getAppPrefs().getString("username", null),
                                fragment.getAppPrefs().getString("password", null),
                            )
                            "pin" -> Pair(null, fragment.getAppPrefs().getString("pin", null))
                            "dns" -> Pair(
                                fragment.getAppPrefs().getString("username", null),
                                fragment.getAppPrefs().getString("password", null),
                            )
                            else -> Pair(null, null)
                        }
                    }

                    // For pin logins the first value is always null, so only a non-empty stored
                    // pin is needed.
                    if (credentialsToUse.second?.isNotEmpty() == true && loginType == "pin") {
                        try {
                            // The stored device id is reused. A missing or blank id is replaced by
                            // a random UUID and saved, so later passes send the same id.
                            val deviceId = fragment.requireContext().run {
                                val p = getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                                p.getString("device_id", null)
                                    ?.takeIf { id -> id.isNotBlank() }
                                    ?: UUID.randomUUID().toString().also {
                                        p.edit().putString("device_id", it).apply()
                                    }
                            }
                            val response = ApiClientProvider.authApi().pinLogin(
                                PinLoginRequest(pin = credentialsToUse.second ?: "", deviceId = deviceId)
                            )
                            // The status is compared ignoring case, so "OK" and "Success" both
                            // count. Any other status, or an exception, leaves loginSuccess false.
                            loginSuccess = response.status.equals("ok", true) || response.status.equals("success", true)
                        } catch (e: Exception) {
                            loginSuccess = false
                        }
                    } else if (credentialsToUse.first?.isNotEmpty() == true && credentialsToUse.second?.isNotEmpty() == true && (loginType == "manual" || loginType == "dns")) {
                        // The manual and dns types read the same stored keys and build the same
                        // request. Both username and password must be non-empty.
                        try {
                            val deviceId = fragment.requireContext().run {
                                val p = getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                                p.getString("device_id", null)
                                    ?.takeIf { id -> id.isNotBlank() }
                                    ?: UUID.randomUUID().toString().also {
                                        p.edit().putString("device_id", it).apply()
                                    }
                            }
                            val response = ApiClientProvider.authApi().login(
                                LoginRequest(
                                    username = credentialsToUse.first ?: "",
                                    password = credentialsToUse.second ?: "",
                                    deviceId = deviceId
                                )
                            )
                            loginSuccess = response.status.equals("ok", true) || response.status.equals("success", true)
                        } catch (e: Exception) {
                            loginSuccess = false
                        }
                    }
                }

                delay(400)

                // Navigation happens only while the fragment is attached. Popping splashFragment
                // inclusively removes it from the back stack, so Back does not return to it.
                if (fragment.isAdded) {
                    fragment.findNavController().navigate(
                        R.id.action_splash_to_login,
                        null,
                        NavOptions.Builder()
                            .setPopUpTo(R.id.splashFragment, true)
                            .build(),
                    )
                }
                // The pass returns even when the login failed or the fragment was detached. Only
                // exceptions cause a retry.
                return
            } catch (e: Exception) {
                Log.d(
                    "SplashFragment",
                    "Network error in main loop - isHandlingNotification: " + isHandlingNotification +
                            ", error: " + e.message,
                )
                if (!isHandlingNotification) {
                    // The context is null-checked because the fragment may have detached during
                    // the network calls.
                    fragment.context?.let { ctx ->
                        ToastUtils.showToast(
                            ctx,
                            fragment.getString(R.string.network_error),
                        )
                    }
                } else {
                    Log.d("SplashFragment", "Suppressed network error toast due to notification handling")
                }
                // The pass waits three seconds before retrying the whole sequence from the config
                // check.
                delay(3000)
            }
        }
    }
}
