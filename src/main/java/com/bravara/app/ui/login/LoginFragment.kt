/*
 * Drives a login screen with two modes, "dns" (username and password) and "pin", and keeps the
 * visible form, the enabled controls and the progress bar in step with the loaded capabilities.
 * onViewCreated styles the inputs, shows the progress bar, launches capability loading and wires
 * four click listeners. renderState is the one place that derives control states from
 * capabilities, currentMode and a loading flag, and it does nothing until capabilities is
 * assigned. The companion extensions switch forms, replay a remembered login from shared
 * preferences, and handle a login result: on failure they restore the form, and on success they
 * persist account data, schedule notification polling, restart the data preload and navigate away.
 */
package com.bravara.app.ui.login

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.bravara.app.R
import com.bravara.app.model.LoginRequest
import com.bravara.app.model.LoginResponse
import com.bravara.app.model.PinLoginRequest
import databinding.LoginFragmentBinding
import app.license.ConfigStore
import app.license.preloadData
import app.license.DeviceUtils
import app.login.HeartbeatSender
import app.login.LoginCapabilities
import app.login.LoginClickListener
import app.login.LoginMethodsLoader
import app.login.LoginSubmitCoroutine
import app.login.PinLoginCoroutine
import util.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID

class LoginFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws through !! outside that
     * window, so every companion helper and posted callback that touches views must run while the
     * view exists.
     */
    var _binding: LoginFragmentBinding? = null
    val binding get() = _binding!!

    /**
     * The shown code only ever assigns "dns" or "pin"; renderState uses it to decide which switch
     * link is visible.
     */
    var currentMode: String = "dns" // "dns" or "pin"
    var capabilities: LoginCapabilities? = null
    /**
     * Set by the two start methods; handleLoginResult takes its own isPinLogin parameter, which
     * shadows this field inside that function.
     */
    var isPinLogin = false

    /**
     * Lazy and built from requireContext, so its first access must happen while the fragment is
     * attached; it holds the remembered credentials, login_type, remember_me and account status
     * keys.
     */
    val prefs: SharedPreferences by lazy {
        requireContext()
            .getSharedPreferences(Configs.PREF_NAME, Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = LoginFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Edge-to-edge: Apply window insets for status bar and navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding the root by the system bar insets keeps content out from under the status
            // and navigation bars; returning the insets unconsumed lets child views still receive
            // them.
            view.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }

        // On large screens the whole view tree is scaled to 0.75 of its size.
        if (DeviceUtils.isLargeScreen(requireContext())) {
            DeviceUtils.scaleViewTree(binding.root, 0.75f)
        }

        val primaryColor =
            ContextCompat.getColor(requireContext(), R.color.bravara_primary_blue)

        val cursorDrawable: Drawable? =
            ResourcesCompat.getDrawable(resources, R.drawable.edittext_cursor_blue, requireContext().theme)

        // The textCursorDrawable setter exists only from API 29, so older devices keep the default
        // cursor while still getting the highlight colour below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursorDrawable?.let {
                binding.edtUsername.textCursorDrawable = it
                binding.edtPassword.textCursorDrawable = it
                binding.edtPin.textCursorDrawable = it
            }
        }

        binding.edtUsername.highlightColor = primaryColor
        binding.edtPassword.highlightColor = primaryColor
        binding.edtPin.highlightColor = primaryColor

        // The spinner stays visible until a renderState(false) call hides it, and renderState
        // skips all work while capabilities is null.
        binding.progress.visibility = View.VISIBLE

        // Launched in the view lifecycle scope, so the loading is cancelled if the view is
        // destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            LoginMethodsLoader(this@LoginFragment)
        }

        // The integer passed to LoginClickListener selects the action: 0 for the switch-to-PIN
        // link, 1 for the switch-to-DNS link, 2 for the DNS login button and 3 for the PIN login
        // button.
        binding.txtSwitchToPin.setOnClickListener(LoginClickListener(this, 0))
        binding.txtSwitchToDns.setOnClickListener(LoginClickListener(this, 1))
        binding.btnLoginDns.setOnClickListener(LoginClickListener(this, 2))
        binding.btnLoginPin.setOnClickListener(LoginClickListener(this, 3))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Derives every control state from three inputs; for example loading=true disables all inputs
     * and buttons and dims both switch links to 0.5, whatever the capabilities allow, while
     * loading=false with allowSwitch true and currentMode "pin" shows only txtSwitchToDns.
     */
    fun renderState(loading: Boolean) {
        val caps = capabilities ?: run {
            Log.w("LoginUI", "render: capabilities not set yet, skipping render")
            return
        }
        // Read only for the debug log below; it does not affect any control.
        val loginTypeCached = prefs.getString("login_type", null)
        
        // Update button states
        val allowPin = caps.allowPin
        val allowDns = caps.allowDns
        val allowSwitch = caps.allowSwitch()
        Log.d("LoginUI", "render: loading=$loading allowPin=$allowPin allowDns=$allowDns allowSwitch=$allowSwitch cached=$loginTypeCached currentMode=$currentMode")

        binding.edtUsername.isEnabled = !loading && caps.allowDns
        binding.edtPassword.isEnabled = !loading && caps.allowDns
        binding.edtPin.isEnabled = !loading && caps.allowPin
        
        binding.btnLoginDns.isEnabled = !loading && caps.allowDns
        binding.btnLoginPin.isEnabled = !loading && caps.allowPin
        
        // Switch buttons: should be hidden when capabilities don't allow switching
        binding.txtSwitchToPin.isEnabled = !loading && allowSwitch
        binding.txtSwitchToPin.isClickable = !loading && allowSwitch
        binding.txtSwitchToPin.alpha = if (!loading && allowSwitch) 1f else 0.5f
        
        binding.txtSwitchToDns.isEnabled = !loading && allowSwitch
        binding.txtSwitchToDns.isClickable = !loading && allowSwitch
        binding.txtSwitchToDns.alpha = if (!loading && allowSwitch) 1f else 0.5f
        
        // Visibility rules:
        // 1. When both DNS and PIN are enabled → show the switch button leading to the other mode
        // 2. When PIN-only → hide the switch button
        // 3. When DNS-only → hide the switch button
        binding.txtSwitchToPin.visibility = if (allowSwitch && currentMode == "dns") View.VISIBLE else View.GONE
        binding.txtSwitchToDns.visibility = if (allowSwitch && currentMode == "pin") View.VISIBLE else View.GONE

        binding.progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Clears isPinLogin, renders the loading state so the buttons are disabled while the request
     * runs, then submits in the view lifecycle scope.
     */
    fun startDnsLogin(request: LoginRequest, rememberMe: Boolean) {
        isPinLogin = false
        renderState(true)

        viewLifecycleOwner.lifecycleScope.launch {
            LoginSubmitCoroutine(request, this@LoginFragment, rememberMe)
        }
    }

    /**
     * Same order as startDnsLogin, with isPinLogin set to true.
     */
    fun startPinLogin(request: PinLoginRequest, rememberMe: Boolean) {
        isPinLogin = true
        renderState(true)

        viewLifecycleOwner.lifecycleScope.launch {
            PinLoginCoroutine(request, this@LoginFragment, rememberMe)
        }
    }

    /**
     * The helpers are LoginFragment extensions declared inside the companion, so they run with a
     * fragment receiver and reach its binding, prefs and renderState directly.
     */
    companion object {

        /**
         * Same body as resetToDnsForm; a group missing from the layout is skipped silently through
         * the safe calls.
         */
        fun LoginFragment.showDnsForm() {
            currentMode = "dns"
            binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)?.visibility = View.VISIBLE
            binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)?.visibility = View.GONE
            renderState(false)
        }

        /**
         * If either group is not found, the change is retried once in a runnable posted to the
         * root view, which runs after the work already queued on the main thread; if the groups
         * are still missing there, only renderState takes effect.
         */
        fun LoginFragment.showPinOnly() {
            currentMode = "pin"
            val groupDns = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)
            val groupPin = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)
            Log.d("LoginFragment", "showPinOnly: groupDns=${groupDns != null}, groupPin=${groupPin != null}")
            
            if (groupDns != null && groupPin != null) {
                groupDns.visibility = View.GONE
                groupPin.visibility = View.VISIBLE
                Log.d("LoginFragment", "showPinOnly: Set groupDns=GONE, groupPin=VISIBLE")
                renderState(false)
            } else {
                Log.e("LoginFragment", "showPinOnly: Views not found! groupDns=$groupDns, groupPin=$groupPin")
                // Try again after layout
                binding.root.post {
                    val retryGroupDns = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)
                    val retryGroupPin = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)
                    retryGroupDns?.visibility = View.GONE
                    retryGroupPin?.visibility = View.VISIBLE
                    Log.d("LoginFragment", "showPinOnly: Retry - groupDns=${retryGroupDns != null}, groupPin=${retryGroupPin != null}")
                    renderState(false)
                }
            }
        }

        fun LoginFragment.resetToDnsForm() {
            currentMode = "dns"
            binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)?.visibility = View.VISIBLE
            binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)?.visibility = View.GONE
            renderState(false)
        }

        /**
         * Returns without action unless a login_type is stored and remember_me is true; the type
         * is lowercased, so "PIN" and "pin" both match, "manual" is handled like "dns", and any
         * other value does nothing.
         */
        fun LoginFragment.autoSignIn() {
            val capabilities = capabilities ?: run {
                Log.w("LoginFragment", "Cannot attempt auto-sign-in: capabilities not set")
                return
            }
            
            val cachedLoginType = prefs.getString("login_type", null)
            if (cachedLoginType == null || !prefs.getBoolean("remember_me", false)) {
                return
            }
            
            when (cachedLoginType.lowercase()) {
                "pin" -> {
                    // Check if PIN is still allowed by panel
                    if (!capabilities.allowPin) {
                        Log.d("LoginFragment", "Skipping PIN auto-sign-in: PIN is disabled by panel")
                        return
                    }
                    
                    val cachedPin = prefs.getString("pin", null)
                    // An empty or missing PIN ends auto-sign-in without switching forms.
                    if (!cachedPin.isNullOrEmpty()) {
                        // Switch to PIN form
                        currentMode = "pin"
                        val groupDns = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)
                        val groupPin = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)
                        
                        // Check current visibility state before changing
                        val pinAlreadyVisible = groupPin?.visibility == View.VISIBLE
                        // If groupPin is null, pinAlreadyVisible is false and the safe calls below
                        // do nothing.
                        if (!pinAlreadyVisible) {
                            Log.d("LoginFragment", "Auto-sign-in: Switching to PIN form")
                            groupPin?.visibility = View.VISIBLE
                            groupDns?.visibility = View.GONE
                        }
                        
                        // Populate fields
                        binding.edtPin.setText(cachedPin)
                        binding.checkRememberMePin.isChecked = true
                        
                        // Update UI state
                        renderState(false)
                        
                        // Attempt login
                        val preferences =
                            requireContext().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                        // The device id comes from a separate preferences file; when missing or
                        // blank a random UUID is created and saved so later logins reuse it. apply
                        // writes to disk asynchronously.
                        var deviceId = preferences.getString("device_id", null)
                        if (deviceId.isNullOrBlank()) {
                            deviceId = UUID.randomUUID().toString()
                            preferences.edit().putString("device_id", deviceId).apply()
                        }
                        // remember_me was already required to be true above, so this passes true.
                        startPinLogin(
                            PinLoginRequest(cachedPin, deviceId),
                            rememberMe = prefs.getBoolean("remember_me", false)
                        )
                    }
                }
                
                "dns", "manual" -> {
                    // Check if DNS is still allowed by panel
                    if (!capabilities.allowDns) {
                        Log.d("LoginFragment", "Skipping DNS auto-sign-in: DNS is disabled by panel")
                        return
                    }
                    
                    val cachedUsername = prefs.getString("username", null)
                    val cachedPassword = prefs.getString("password", null)
                    // Both stored values must be non-empty, otherwise nothing happens.
                    if (!cachedUsername.isNullOrEmpty() && !cachedPassword.isNullOrEmpty()) {
                        // Switch to DNS form
                        currentMode = "dns"
                        val groupDns = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupDnsLogin)
                        val groupPin = binding.root.findViewById<android.widget.LinearLayout>(R.id.groupPinLogin)
                        
                        // Check current visibility state before changing
                        val dnsAlreadyVisible = groupDns?.visibility == View.VISIBLE
                        if (!dnsAlreadyVisible) {
                            Log.d("LoginFragment", "Auto-sign-in: Switching to DNS form")
                            groupDns?.visibility = View.VISIBLE
                            groupPin?.visibility = View.GONE
                        }
                        
                        // Populate fields
                        binding.edtUsername.setText(cachedUsername)
                        binding.edtPassword.setText(cachedPassword)
                        binding.checkRememberMeDns.isChecked = true
                        
                        // Update UI state
                        renderState(false)
                        
                        // Attempt login
                        val preferences =
                            requireContext().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                        var deviceId = preferences.getString("device_id", null)
                        if (deviceId.isNullOrBlank()) {
                            deviceId = UUID.randomUUID().toString()
                            preferences.edit().putString("device_id", deviceId).apply()
                        }
                        // Submits the stored credentials with the same device id handling as the
                        // PIN branch.
                        startDnsLogin(
                            LoginRequest(cachedUsername, cachedPassword, deviceId),
                            rememberMe = prefs.getBoolean("remember_me", false)
                        )
                    }
                }
            }
        }

        /**
         * Success means status equals "ok" or "success" ignoring case; for example "Success"
         * passes while "error" or "ok " with a trailing space goes to the failure path.
         */
        fun LoginFragment.handleLoginResult(response: LoginResponse, isPinLogin: Boolean, rememberMe: Boolean) {
            val isSuccess = response.status.equals("ok", ignoreCase = true) ||
                    response.status.equals("success", ignoreCase = true)

            if (!isSuccess) {
                renderState(false)
                
                // The server message wins; otherwise the fallback text is chosen by the isPinLogin
                // parameter.
                val msg = response.message
                    ?: getString(
                        if (isPinLogin) R.string.invalid_pin
                        else R.string.invalid_login_details
                    )
                requireContext().showToast(msg)
                
                // Capabilities are kept as they are on failure
                val caps = capabilities
                val allowPin = caps?.allowPin
                val allowDns = caps?.allowDns
                val allowSwitch = caps?.allowSwitch()
                Log.d("LoginFragment", "Login failed - capabilities: allowPin=$allowPin allowDns=$allowDns allowSwitch=$allowSwitch")
                
                // Only logs; the form and capabilities are left unchanged.
                if (caps != null && caps.allowSwitch() && isPinLogin) {
                    Log.d("LoginFragment", "PIN login failed - user can switch to DNS login (capabilities unchanged)")
                }
                
                return
            }

            // --- store account ---
            if (isPinLogin) {
                // The PIN is read from the field, trimmed, not from the submitted request.
                val pin = binding.edtPin.text.toString()
                    .trim()
                val prefsEdit = prefs.edit()
                if (rememberMe) {
                    // This apply is the Kotlin scope function on the editor, not Editor.apply;
                    // nothing is written until prefsEdit.apply() below. putBoolean returns the
                    // same editor, so the chained remove applies to it too.
                    prefsEdit.apply {
                        putString("pin", pin)
                        putString("login_type", "pin")
                        putBoolean("remember_me", true)
                            .remove("manual_user_id")
                    }
                } else {
                    // Username and password keys are not cleared here, but autoSignIn stops anyway
                    // because remember_me becomes false.
                    prefsEdit.apply {
                        remove("pin")
                        remove("login_type")
                        remove("manual_user_id")
                        putBoolean("remember_me", false)
                    }
                }
                prefsEdit.apply()
            } else {
                // The username from the response is preferred over the typed one, and a missing
                // login type defaults to "dns", which autoSignIn treats like "manual".
                val prefsUsername = response.username
                    ?: binding.edtUsername.text.toString().trim()
                val prefsPassword = binding.edtPassword.text.toString().trim()
                val loginType = response.loginType
                    ?: "dns"
                val manualUserId = response.userId

                val prefsEdit = prefs.edit()
                if (rememberMe) {
                    prefsEdit.apply {
                        putString("username", prefsUsername)
                        putString("password", prefsPassword)
                        putString("login_type", loginType)
                        putBoolean("remember_me", true)
                        // Removing the key when no id is returned stops an id from an earlier
                        // account from remaining.
                        if (manualUserId != null) {
                            putInt("manual_user_id", manualUserId)
                        } else {
                            remove("manual_user_id")
                        }
                    }
                } else {
                    prefsEdit.apply {
                        remove("username")
                        remove("password")
                        remove("login_type")
                        remove("manual_user_id")
                        putBoolean("remember_me", false)
                    }
                }
                prefsEdit.apply()
            }

            // Store account status info
            val prefsForStatus = prefs.edit()
            // A null isLifetime counts as not lifetime; a null daysRemaining leaves any earlier
            // days_remaining value in place.
            if (response.isLifetime == true) {
                prefsForStatus.putBoolean("is_lifetime", true)
                // Remove days_remaining if it's lifetime
                prefsForStatus.remove("days_remaining")
            } else {
                prefsForStatus.putBoolean("is_lifetime", false)
                val daysRemaining = response.daysRemaining
                if (daysRemaining != null) {
                    prefsForStatus.putInt("days_remaining", daysRemaining)
                }
            }
            prefsForStatus.apply()

            // The coroutine is tied to this fragment's view, which the navigation at the end of
            // this function removes.
            viewLifecycleOwner.lifecycleScope.launch {
                HeartbeatSender(this@handleLoginResult, response)
            }

            // Captured once so the preload coroutine, which is not tied to this fragment, keeps a
            // context after navigation.
            val ctx = requireContext()

            // Notification polling
            val constraints = androidx.work.Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                .build()

            // Fifteen minutes is the smallest period WorkManager allows for periodic work, and the
            // CONNECTED constraint defers each run until a network is available.
            val pollingRequest = androidx.work.PeriodicWorkRequestBuilder<com.bravara.app.service.NotificationPollingWorker>(
                15, java.util.concurrent.TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .build()

            // KEEP leaves an existing schedule under this name untouched, so repeated logins do
            // not restart the polling period.
            androidx.work.WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
                "bravara_notification_polling",
                androidx.work.ExistingPeriodicWorkPolicy.KEEP,
                pollingRequest
            )
            Log.d("NotificationPolling", "Periodic polling scheduled")

            // Restart the data preload
            ConfigStore.preloadJob?.cancel()
            ConfigStore.preloadJob = null
            Log.d("DataPreloader", "Preload cancelled")
            ConfigStore.preloadJob =
                CoroutineScope(Dispatchers.IO + SupervisorJob())
                    .launch {
                        preloadData(ctx)
                    }

            // Show account status toast
            if (response.isLifetime == true) {
                ctx.showToast(getString(R.string.lifetime))
            } else {
                // A missing count becomes 0; for example 3 selects the plural form for 3 and
                // formats it into the message.
                val days = response.daysRemaining ?: 0
                val message = resources.getQuantityString(
                    R.plurals.days_remaining,
                    days,
                    days
                )
                ctx.showToast(message)
            }

            val navController =
                findNavController()

            // popUpTo with inclusive true removes the login destination from the back stack, so
            // Back from the category screen does not return here.
            val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.loginFragment, true)
                .build()

            navController.navigate(
                R.id.action_login_to_category,
                null,
                navOptions
            )
        }
    }
}
