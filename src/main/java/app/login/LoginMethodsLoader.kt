package app.login

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.license.LicenseVerifier
import com.bravara.app.R
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.login.LoginFragment.Companion.autoSignIn
import com.bravara.app.ui.login.LoginFragment.Companion.resetToDnsForm
import com.bravara.app.ui.login.LoginFragment.Companion.showDnsForm
import com.bravara.app.ui.login.LoginFragment.Companion.showPinOnly
import api.ApiClientProvider
import util.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Load available login methods from API and set capabilities
 * Shows the appropriate form based on login type returned by API
 * Handles errors by falling back to the cached or DNS form and showing brief error (unless coming from notification)
 */
suspend fun LoginFragment.LoginMethodsLoader(fragment: LoginFragment) {
    try {
        val api = ApiClientProvider.authApi()
        val response = api.getConfig()
        binding.progress.visibility = View.GONE
        val loginType = response.data.loginType
        Log.d("LoginFragment", "Full config response: status=${response.status}, loginType=$loginType")
        
        // Verify license
        val licenseStatus = response.licenseStatus
        // Any status other than exactly "valid", including null, triggers a license check.
        if (licenseStatus != "valid") {
            Log.w("LoginFragment", "Panel license status is not valid: $licenseStatus")
            
            // If panel says invalid, try to verify license
            val isLicenseValid = LicenseVerifier.verifyLicense(fragment.requireContext(), licenseStatus)
            
            // The cached license is consulted only when fresh verification fails. If both fail,
            // the login flow ends here.
            if (!isLicenseValid) {
                // License verification failed - check if we have a cached valid license
                if (!LicenseVerifier.isLicenseValid(fragment.requireContext())) {
                    Log.e("LoginFragment", "License verification failed")
                    // This is posted to the main looper. CLEAR_TASK with NEW_TASK removes the
                    // login screen from the back stack.
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        val intent = Intent(fragment.requireContext(), app.license.LicenseErrorActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        fragment.requireActivity().finish()
                    }
                    // Returning here skips capabilities, form selection and auto sign-in. The
                    // progress bar was already hidden above.
                    return
                }
            }
            // If verification succeeded or cached license is valid, continue normally
        }
        
        // Normalize loginType for comparison (case-insensitive, trim whitespace)
        val normalizedLoginType = loginType.lowercase()
        // For example, " Both " becomes "both".
        val trimmedLoginType = normalizedLoginType.trim()
        Log.d("LoginFragment", "Login type from API (after lowercase/trim): '$trimmedLoginType'")
        
        // Recalculate capabilities based on available methods
        val allowDns = trimmedLoginType == "dns" || trimmedLoginType == "both"
        val allowPin = trimmedLoginType == "pin" || trimmedLoginType == "both"
        
        fragment.capabilities = LoginCapabilities(allowPin = allowPin, allowDns = allowDns)
        Log.d("LoginFragment", "Capabilities set from config: allowPin=$allowPin allowDns=$allowDns allowSwitch=${fragment.capabilities?.allowSwitch()}")
        
        when {
            allowDns && !allowPin -> {
                // DNS only
                Log.d("LoginFragment", "Showing DNS only")
                showDnsForm()
            }
            !allowDns && allowPin -> {
                // PIN only
                Log.d("LoginFragment", "Showing PIN only")
                showPinOnly()
            }
            allowDns && allowPin -> {
                // Both - show DNS with toggle
                Log.d("LoginFragment", "Showing DNS with toggle")
                resetToDnsForm()
            }
            else -> {
                // Neither - default to DNS (fallback)
                Log.w("LoginFragment", "Unknown login type, defaulting to DNS")
                // An unrecognised type such as an empty string overrides the computed false/false
                // with both methods allowed.
                fragment.capabilities = LoginCapabilities(allowPin = true, allowDns = true)
                resetToDnsForm()
            }
        }

        // Reset loading state
        fragment.renderState(false)
        
        // Trigger auto sign-in after forms are shown and loading is reset
        delay(300)
        // This runs 300 ms after the forms are shown and loading is cleared. Cancelling the
        // coroutine during the delay prevents it.
        autoSignIn()
    } catch (e: CancellationException) {
        // The screen was left: there is nothing to show and no error to report.
        throw e
    } catch (e: Exception) {
        // Any failure lands here, including a throw from the form or sign-in steps after
        // capabilities were already set.
        Log.e("LoginFragment", "Failed to fetch login methods", e)
        binding.progress.visibility = View.GONE
        
        // Check if this is from a notification click - if so, don't show error toast
        val notificationPrefs = requireContext().getSharedPreferences(
            "bravara_notification_nav",
            android.content.Context.MODE_PRIVATE
        )
        // This flag is only read here, never cleared, so it keeps suppressing the toast until
        // something else resets it.
        val isFromNotification = notificationPrefs.getBoolean(
            "handling_notification", false
        )
        
        // Check cached login type and show appropriate form
        // Capabilities flags remain unchanged
        if (fragment.capabilities == null) {
            // Fallback to defaults if capabilities not set yet
            fragment.capabilities = LoginCapabilities(allowPin = true, allowDns = true)
            // Capabilities that already exist from an earlier load are kept as they are.
            Log.d("LoginFragment", "Config fetch failed - defaulting to both enabled")
        }
        val cachedLoginType = fragment.prefs.getString("login_type", null)
        // A null or any value other than "pin" falls back to the DNS form.
        when (cachedLoginType) {
            "pin" -> {
                // Show PIN form (capabilities unchanged)
                Log.d("LoginFragment", "Using cached PIN login type (capabilities unchanged)")
                fragment.currentMode = "pin"
                val groupDns = binding.root.findViewById<LinearLayout>(R.id.groupDnsLogin)
                val groupPin = binding.root.findViewById<LinearLayout>(R.id.groupPinLogin)
                // Safe calls skip either group if the view is not found in the layout.
                groupDns?.visibility = View.GONE
                groupPin?.visibility = View.VISIBLE
            }
            else -> {
                // Default to DNS form (capabilities unchanged)
                Log.d("LoginFragment", "Defaulting to DNS on error (capabilities unchanged)")
                fragment.currentMode = "dns"
                val groupDns = binding.root.findViewById<LinearLayout>(R.id.groupDnsLogin)
                val groupPin = binding.root.findViewById<LinearLayout>(R.id.groupPinLogin)
                groupDns?.visibility = View.VISIBLE
                groupPin?.visibility = View.GONE
            }
        }
        fragment.renderState(false)
        
        // Only show error toast if NOT from notification flow
        if (!isFromNotification) {
            ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.network_error))
        }
        // Do NOT auto sign-in here since API failed - user needs to enter credentials manually
    }
}
