/*
 * Runs one PanelLicenseVerifier check for the activity, logging any exception instead of letting
 * it escape the caller's coroutine.
 */
package app.background

import android.util.Log
import app.license.PanelLicenseVerifier
import com.bravara.app.MainActivity

class VerifyLicenseJob(private val activity: MainActivity) {
    suspend fun run() {
                try {
                    PanelLicenseVerifier.verifyPanel(activity)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Periodic license verification error", e)
                }
    }
}
