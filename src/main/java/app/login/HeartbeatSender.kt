/*
 * Sends a login heartbeat by reading or creating a device id in private shared preferences,
 * building a DeviceHeartbeatRequest from it and the login response, and posting it through the
 * auth API. Every failure, cancellation included, is only logged and never reaches the caller.
 */
package app.login

import android.content.Context
import android.util.Log
import com.bravara.app.model.DeviceHeartbeatRequest
import com.bravara.app.model.LoginResponse
import com.bravara.app.ui.login.LoginFragment
import api.ApiClientProvider
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Send heartbeat to backend
 * Failures are logged and not rethrown
 * Cancellable when fragment is destroyed
 */
suspend fun LoginFragment.HeartbeatSender(fragment: LoginFragment, loginResponse: LoginResponse) {
    try {
        val deviceId = fragment.requireContext().getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
            .let { it.getString("device_id", null)?.takeUnless { id -> id.isBlank() } ?: run {
                val newId = UUID.randomUUID().toString()
                it.edit().putString("device_id", newId).apply()
                newId
            }
        }
        
        // The response's loginType wins; only when it is null does the receiver's isPinLogin pick
        // "pin" or "dns".
        val loginType = loginResponse.loginType ?: if (isPinLogin) "pin" else "dns"
        val username = loginResponse.username
        val userId = loginResponse.userId
        
        // The username fills dns_identifier even for PIN logins, and pin_identifier is always
        // null.
        val request = DeviceHeartbeatRequest(
            device_id = deviceId,
            login_method = loginType,
            manual_user_id = userId,
            dns_identifier = username,
            pin_identifier = null
        )
        
        ApiClientProvider.authApi().heartbeat(request)
        Log.d("LoginFragment", "Heartbeat sent successfully")
    } catch (e: CancellationException) {
        // Coroutine cancelled - logged, not rethrown
        Log.d("LoginFragment", "Heartbeat cancelled (fragment destroyed)")
    } catch (e: Exception) {
        Log.e("LoginFragment", "Failed to send heartbeat", e)
    }
}
