package com.bravara.app.ui.splash

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.splash.PrefsProvider
import app.splash.SplashLicenseCheck
import com.bravara.app.R
import kotlinx.coroutines.launch

/**
 * Start destination. Runs the panel licence check ([SplashLicenseCheck]) and moves on to login once
 * it passes; while the licence is not valid the screen stays, shows why and retries.
 */
class SplashFragment : Fragment() {

    // PrefsProvider kind 0: the login preferences, kind 1: the notification navigation flags.
    private val loginPrefs by lazy { PrefsProvider(this, 0).invoke() as SharedPreferences }
    private val notificationPrefs by lazy { PrefsProvider(this, 1).invoke() as SharedPreferences }

    fun getAppPrefs(): SharedPreferences = loginPrefs

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // While a notification is being opened, network errors are not toasted.
        val isHandlingNotification = notificationPrefs.getBoolean("handling_notification", false)
        // Scoped to the view's lifecycle, so the check and its retries are cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The check gets this coroutine's scope, so whatever it launches ends along with the
            // view.
            SplashLicenseCheck(this@SplashFragment, isHandlingNotification).run(this)
        }
    }

    /** Shows [message] under the progress indicator while the licence check retries. */
    fun showLicenseMessage(message: String) {
        // Returns quietly once the view is gone, for a message that arrives after the screen was
        // left.
        val messageView = view?.findViewById<TextView>(R.id.txtMessage) ?: return
        messageView.text = message
        messageView.visibility = View.VISIBLE
    }
}
