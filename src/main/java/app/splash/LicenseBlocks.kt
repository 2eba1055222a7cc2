package app.splash

import com.bravara.app.R
import com.bravara.app.ui.splash.SplashFragment

/**
 * Run on the main thread when the panel reports the licence as not valid and no verification
 * confirms it. The splash screen stays and shows it; [SplashLicenseCheck] retries.
 */
fun LicenseFailureBlock(fragment: SplashFragment) {
    // The check can finish after the fragment is detached, where getString would throw, so a
    // detached fragment is skipped.
    if (!fragment.isAdded) return
    fragment.showLicenseMessage(fragment.getString(R.string.license_invalid))
}

/**
 * Run on the main thread when the licence could not be checked and no earlier check found it
 * valid. The splash screen stays and shows it; [SplashLicenseCheck] retries.
 */
fun LicenseErrorBlock(fragment: SplashFragment) {
    // Same detached-fragment guard as the failure block.
    if (!fragment.isAdded) return
    fragment.showLicenseMessage(fragment.getString(R.string.license_check_failed))
}
