/*
 * Checks the license status from the remote config and shows an error only when the cached license
 * state is also invalid. The config call suspends on whatever dispatcher runs this invoke. The
 * licenseStatus value is passed to LicenseVerifier.verifyLicense. A negative result or any
 * exception then falls back to LicenseVerifier.isLicenseValid. Messages are posted to the main
 * looper as NotifyRunnable codes 5 (rejected) or 6 (error), and both codes show the network error
 * toast.
 */
package app.background

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.license.LicenseVerifier
import api.ApiClientProvider
import com.bravara.app.MainActivity
import com.bravara.app.model.ConfigResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Helper class for coroutine-based license verification.
 */
class LicenseCheckCoroutine(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Verify license
            val config: ConfigResponse = ApiClientProvider.authApi().getConfig()
            val verified = config.licenseStatus

            // The verifier decides from the server flag, with the activity as context, whether the
            // license passes.
            val res = LicenseVerifier.verifyLicense(activity, verified)

            checkResult(res)
        } catch (e: Exception) {
            Log.e("MainActivity", "License check error", e)
            // A cached valid state acts as a grace period, so a network failure alone shows no
            // toast.
            if (!LicenseVerifier.isLicenseValid(activity)) {
                Handler(Looper.getMainLooper()).post(NotifyRunnable(activity, 6))
            } else {
                Log.w("MainActivity", "License check error but using cached valid status (grace period)")
            }
        }
    }

    /**
     * Only reached on a successful fetch. A false result is reported only if the cached state is
     * invalid too.
     */
    private fun checkResult(verified: Boolean) {
        if (!verified) {
            if (!LicenseVerifier.isLicenseValid(activity)) {
                Handler(Looper.getMainLooper()).post(NotifyRunnable(activity, 5))
                return
            } else {
                Log.w("MainActivity", "License check failed but using cached valid status (grace period)")
            }
        } else {
            Log.d("MainActivity", "License verification passed")
        }
    }
}
