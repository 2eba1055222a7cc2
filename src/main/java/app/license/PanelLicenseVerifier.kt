/*
 * Runs the first network stage of license checking. It takes the configured panel URL, its host
 * and the host's resolved IP, and POSTs them as JSON to a fixed licensing endpoint. An HTTP 200
 * reply is read for data.valid, and that result is saved through LicenseVerifier. A non-200 status
 * or any exception instead adds one to LicenseVerifier's failure counter and returns false.
 */
package app.license

import android.content.Context
import com.bravara.app.panel.PanelUrl
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object PanelLicenseVerifier {
    
    /**
     * التحقق من الترخيص عبر panel (المرحلة الأولى)
     * يرسل panel_url + panel_host + panel_ip إلى verify_panel.php
     * الرد: { "data": { "valid": true/false } }
     */
    suspend fun verifyPanel(context: Context): Boolean {
        return try {
            val panelUrl = PanelUrl.API
            // An unparseable panel URL returns false straight from verifyPanel. This return skips
            // the outer catch, so no failure is recorded.
            val host = try { URL(panelUrl).host } catch (e: Exception) { 
                android.util.Log.e("LicenseVerifier", "Failed to parse panel URL", e)
                return false
            }
            val panelIp = LicenseVerifier.resolveHostIp(host)
            
            // The JSON is built by string interpolation, with no escaping. When DNS fails,
            // panel_ip falls back to the host name.
            val requestBody = """
                {
                    "panel_url": "$panelUrl",
                    "panel_host": "$host",
                    "panel_ip": "${panelIp ?: host}"
                }
            """.trimIndent()
            
            val url = URL("https://licensing.vendor.example/api/v1/verify_panel.php")
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Content-Length", requestBody.length.toString())
            connection.doOutput = true
            // Both timeouts are 5 s. If either runs out, an exception is thrown, which the outer
            // catch counts as one failed attempt.
            connection.connectTimeout = 5000 // 5 seconds
            connection.readTimeout = 5000 // 5 seconds
            
            // Writing the body sends the request. responseCode below then waits for the server's
            // reply.
            connection.outputStream.use { os: OutputStream ->
                os.write(requestBody.toByteArray(Charsets.UTF_8))
            }
            
            val responseCode = connection.responseCode
            if (responseCode == 200) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8))
                val responseBody = reader.use { it.readText() }
                val json = JSONObject(responseBody)
                
                val data = json.optJSONObject("data")
                // A missing "data" object or "valid" field is read as false.
                val isValid = data?.optBoolean("valid", false) ?: false
                
                android.util.Log.d("LicenseVerifier", "License system verification result: valid=$isValid")
                
                // حفظ النتيجة
                LicenseVerifier.saveVerificationResult(context, isValid)
                
                isValid
            } else {
                android.util.Log.w("LicenseVerifier", "License system verification failed: HTTP $responseCode")
                // أخطاء قراءة رد الخطأ لا تُوقف المعالجة
                val errorBody = try {
                    val errorStream = connection.errorStream
                    if (errorStream != null) {
                        val errorReader = BufferedReader(InputStreamReader(errorStream, Charsets.UTF_8))
                        errorReader.use { it.readText() }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
                android.util.Log.w("LicenseVerifier", "Error response: $errorBody")
                
                // زيادة عدد المحاولات الفاشلة
                LicenseVerifier.recordVerificationFailure(context)
                false
            }
        } catch (e: Exception) {
            // Covers failed connections, timeouts and reply bodies that are not JSON. Each of them
            // counts as one failed attempt.
            android.util.Log.e("LicenseVerifier", "Error verifying panel with license system", e)
            // زيادة عدد المحاولات الفاشلة
            LicenseVerifier.recordVerificationFailure(context)
            false
        }
    }
}
