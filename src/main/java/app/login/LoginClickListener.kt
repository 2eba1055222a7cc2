/*
 * Handles the login screen's clicks, with kind choosing the action: 0 switches the form to PIN
 * mode, 1 to DNS mode, 2 submits username and password, and any other value submits a PIN. A mode
 * switch sets fragment.currentMode, swaps the visibility of the two groups, calls
 * renderState(false) and clears the inputs of the form being hidden. A submit checks the trimmed
 * input, makes sure a device id is stored in "bravara_device_prefs", then passes the request and
 * the matching remember-me checkbox to startDnsLogin or startPinLogin.
 */
package app.login

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.bravara.app.R
import com.bravara.app.model.LoginRequest
import com.bravara.app.model.PinLoginRequest
import com.bravara.app.ui.login.LoginFragment
import util.ToastUtils
import java.util.UUID

class LoginClickListener(val fragment: LoginFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) { when (kind) {
        0 -> {
            fragment.currentMode = "pin"
            // _binding is asserted non-null, so this listener must only fire while the fragment's
            // view exists.
            fragment._binding!!.run {
                // The groups are looked up by id with safe calls, so if an id is missing from the
                // layout its visibility change is skipped instead of crashing.
                val groupDnsLogin = root.findViewById<LinearLayout>(R.id.groupDnsLogin)
                val groupPinLogin = root.findViewById<LinearLayout>(R.id.groupPinLogin)

                groupDnsLogin?.visibility = View.GONE
                groupPinLogin?.visibility = View.VISIBLE

                fragment.renderState(false)
                // Only the fields of the form being hidden are cleared; edtPin keeps its text
                // here, just as branch 1 clears only edtPin.
                edtUsername.text?.clear()
                edtPassword.text?.clear()
            }
        }
        1 -> {
            fragment.currentMode = "dns"
            fragment._binding!!.run {
                val groupDnsLogin = root.findViewById<LinearLayout>(R.id.groupDnsLogin)
                val groupPinLogin = root.findViewById<LinearLayout>(R.id.groupPinLogin)

                groupDnsLogin?.visibility = View.VISIBLE
                groupPinLogin?.visibility = View.GONE

                fragment.renderState(false)
                edtPin.text?.clear()
            }
        }
        2 -> {
            fragment._binding!!.run {
                // Trimming makes whitespace-only input count as empty, so "  " gives "", shows the
                // toast and sends no request.
                val username = this.edtUsername.text.toString().trim()
                val password = this.edtPassword.text.toString().trim()
                if (username.isEmpty() || password.isEmpty()) {
                    ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.invalid_login_details))
                    // return@run exits only the run block, which ends this when branch, so onClick
                    // returns without starting a login.
                    return@run
                }
                val sharedPrefs = fragment.requireContext().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                // The id is created once and reused on later logins; a blank stored value is
                // replaced too. apply() writes to disk in the background but updates the in-memory
                // value at once.
                var deviceId = sharedPrefs.getString("device_id", null)
                if (deviceId.isNullOrBlank()) {
                    deviceId = UUID.randomUUID().toString()
                    sharedPrefs.edit().putString("device_id", deviceId).apply()
                }
                // The DNS form's checkbox is read here, while the PIN branch reads
                // checkRememberMePin.
                val rememberMe = this.checkRememberMeDns.isChecked
                fragment.startDnsLogin(LoginRequest(username, password, deviceId), rememberMe)
            }
        }
        else -> {
            fragment._binding!!.run {
                val pin = this.edtPin.text.toString().trim()
                if (pin.isEmpty()) {
                    ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.invalid_pin))
                    return@run
                }
                // Same file and key as the credentials branch, so both login kinds send the same
                // device id.
                val sharedPrefs = fragment.requireContext().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                var deviceId = sharedPrefs.getString("device_id", null)
                if (deviceId.isNullOrBlank()) {
                    deviceId = UUID.randomUUID().toString()
                    sharedPrefs.edit().putString("device_id", deviceId).apply()
                }
                val rememberMe = this.checkRememberMePin.isChecked
                fragment.startPinLogin(PinLoginRequest(pin, deviceId), rememberMe)
            }
        }
    } }
}
