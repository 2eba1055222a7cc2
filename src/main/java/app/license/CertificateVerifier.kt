/*
 * Runs the certificate stage of license checking. It fetches a certificate through the API client
 * and rejects it once it has expired. It then checks the Ed25519 signature with LicenseVerifier
 * and, when the decoded certificate names a panel_ip, requires the panel host to resolve to that
 * address. Only a full pass stores a result; each failure returns false and leaves stored state
 * alone.
 */
package app.license

import android.content.Context
import com.bravara.app.panel.PanelUrl
import api.ApiClientProvider
import java.net.URL

object CertificateVerifier {
    
    /**
     * التحقق من شهادة Ed25519 (المرحلة الثانية)
     */
    suspend fun verifyCertificate(context: Context): Boolean {
        return try {
            val api = ApiClientProvider.authApi()
            val response = api.fetchCertificate()
            
            // التحقق من انتهاء صلاحية الشهادة
            val now = System.currentTimeMillis() / 1000
            // expiresAt is compared in Unix seconds, and a certificate expiring this very second
            // still passes: with expiresAt 1000, now 1000 goes on but now 1001 fails.
            if (response.expiresAt < now) {
                android.util.Log.w("LicenseVerifier", "Certificate expired: expires_at=${response.expiresAt}, current=$now")
                return false
            }
            
            // التحقق من التوقيع
            val isValid = LicenseVerifier.verifySignature(response.certificate, response.signature)
            
            // The signature covers the certificate text exactly as received, which is still
            // Base64, so it is checked before the text is decoded.
            if (isValid) {
                // فحص الشهادة (تحقق إضافي من panel_ip)
                val certData = try {
                    val certJson = String(android.util.Base64.decode(response.certificate, android.util.Base64.DEFAULT))
                    org.json.JSONObject(certJson)
                } catch (e: Exception) {
                    android.util.Log.e("LicenseVerifier", "Failed to decode certificate", e)
                    // This return leaves verifyCertificate itself with false, not just the inner
                    // try.
                    return false
                }
                val certPanelIp = certData.optString("panel_ip", "")
                
                val currentHost = try { URL(PanelUrl.API).host } catch (e: Exception) { 
                    android.util.Log.e("LicenseVerifier", "Failed to parse panel URL", e)
                    return false
                }
                // A failed lookup gives null, which counts as a mismatch when the certificate
                // carries a panel_ip. A missing or empty panel_ip skips the comparison.
                val currentPanelIp = LicenseVerifier.resolveHostIp(currentHost)
                // تحقق إضافي: إذا كان panel_ip موجود في الشهادة، تحقق من التطابق
                if (certPanelIp.isNotEmpty() && currentPanelIp != certPanelIp) {
                    android.util.Log.w("LicenseVerifier", "Certificate panel IP mismatch: cert=$certPanelIp, current=$currentPanelIp")
                    return false
                }
                
                android.util.Log.d("LicenseVerifier", "Certificate verification passed")
                LicenseVerifier.saveVerificationResult(context, true)
                // Saving true here also sets the shared failure counter back to zero.
                true
            } else {
                android.util.Log.w("LicenseVerifier", "Certificate signature verification failed")
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("LicenseVerifier", "Certificate verification error", e)
            false
        }
    }
}
