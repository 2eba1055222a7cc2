/*
 * Sends a device heartbeat to the server, but only once a login type has been saved. run reads the
 * login type and the manual user fields from the login preferences. It reuses or creates the
 * device ID shared with PollNotificationsJob and posts one DeviceHeartbeatRequest. Any failure is
 * logged and swallowed.
 */
package app.background

import android.content.Context
import android.util.Log
import api.ApiClientProvider
import com.bravara.app.MainActivity
import com.bravara.app.model.DeviceHeartbeatRequest
import java.util.UUID

class SendHeartbeatJob(private val activity: MainActivity) {
    suspend fun run() {
                try {
                    // Check if login was completed - don't set login_method if user never logged in
                                    val prefs = activity.getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)
                    val savedLoginMethod = prefs.getString("login_type", null)
                    
                    // Only send heartbeat if login_method exists (login was completed)
                    if (savedLoginMethod.isNullOrBlank()) {
                        // A login type that is missing or blank means no completed login, so no
                        // request is sent.
                        Log.d("MainActivity", "Skipping heartbeat - no login method")
                        return
                    }
                    
                    val deviceIdPrefs = activity.getSharedPreferences("bravara_device_prefs", Context.MODE_PRIVATE)
                    var deviceId = deviceIdPrefs.getString("device_id", null)
                    if (deviceId.isNullOrBlank()) {
                        deviceId = UUID.randomUUID().toString()
                        deviceIdPrefs.edit().putString("device_id", deviceId).apply()
                    }
                    
                    // The contains check separates a missing key, which gives null, from a stored
                    // int. A stored 0 or a negative value is still sent as null, while a stored 42
                    // is sent as 42.
                    val manualUserId = if (prefs.contains("manual_user_id")) prefs.getInt("manual_user_id", 0) else null
                    val manualUserName = prefs.getString("username", null)
                    
                    // deviceId is non-blank at this point, having been either read or just
                    // generated and saved above.
                    val heartbeatRequest = DeviceHeartbeatRequest(
                        device_id = deviceId!!,
                        login_method = savedLoginMethod,
                        manual_user_id = if (manualUserId != null && manualUserId > 0) manualUserId else null,
                        dns_identifier = manualUserName,
                        pin_identifier = null
                    )
                    
                    ApiClientProvider.authApi().heartbeat(heartbeatRequest)
                    Log.d("MainActivity", "Heartbeat sent successfully for device_id: $deviceId, login_method: $savedLoginMethod")
                } catch (e: Exception) {
                    Log.w("MainActivity", "Heartbeat failed", e)
                }
    }
}
