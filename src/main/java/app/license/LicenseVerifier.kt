/*
 * Holds the shared license state in private SharedPreferences: a validity flag, a time of last
 * verification and a count of failed attempts. verifyLicense runs the checks in order: the status
 * string first, then PanelLicenseVerifier, then CertificateVerifier. It stops at the first one
 * that succeeds. The other verifiers call back into this object to verify signatures, resolve
 * hosts and record results.
 */
package app.license

import android.content.Context
import android.util.Base64
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.util.concurrent.TimeUnit

object LicenseVerifier {
    /**
     * One hour, that is 3,600,000 ms.
     */
    val CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(1)

    /**
     * تسجيل فشل التحقق
     */
    fun recordVerificationFailure(context: Context) {
        // The read and the write are two separate steps, so two failures recorded at the same time
        // can each read the same count.
        val prefs = context.getSharedPreferences("bravara_license_prefs", Context.MODE_PRIVATE)
        val currentAttempts = prefs.getInt("verification_failed_count", 0)
        prefs.edit().apply {
            putInt("verification_failed_count", currentAttempts + 1)
            apply()
        }
        android.util.Log.w("LicenseVerifier", "Verification failed count: ${currentAttempts + 1}")
        
        // إذا فشل 3 مرات متتالية، اعتبر الترخيص غير صالح
        if (currentAttempts + 1 >= 3) {
            prefs.edit().apply {
                putBoolean("is_license_valid", false)
                apply()
            }
            android.util.Log.e("LicenseVerifier", "Max failed attempts reached, marking license as invalid")
        }
    }
    
    /**
     * حل IP لـ hostname
     */
    fun resolveHostIp(host: String): String? {
        return try {
            // A literal IP is returned as given. A name is looked up with a blocking DNS query, so
            // callers must be off the main thread. Only the first address found is used.
            java.net.InetAddress.getByName(host).hostAddress
        } catch (e: Exception) {
            android.util.Log.w("LicenseVerifier", "Failed to resolve IP for host: $host", e)
            null
        }
    }
    
    /**
     * التحقق من توقيع Ed25519 (المرحلة الثانية)
     */
    fun verifySignature(certificate: String, signature: String): Boolean {
        return try {
            // التأكد من تسجيل BouncyCastleProvider مرة واحدة فقط
            if (java.security.Security.getProvider("BC") == null) {
                java.security.Security.addProvider(BouncyCastleProvider())
            }
            
            // فك ترميز Base64
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            
            val publicKey = "41usEB1ZeuDWGbnydhodXXRvanSxHUCuIHQj7K1VP2g="
            val publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT)
            val messageBytes = certificate.toByteArray(Charsets.UTF_8)
            
            // التحقق من حجم المفتاح والتوقيع
            if (signatureBytes.size != 64) {
                android.util.Log.w("LicenseVerifier", "Invalid signature size: ${signatureBytes.size} (expected 64)")
                return false
            }
            if (publicKeyBytes.size != 32) {
                android.util.Log.w("LicenseVerifier", "Invalid public key size: ${publicKeyBytes.size} (expected 32)")
                return false
            }
            
            // إعداد Ed25519Signer
            val publicKeyParam = Ed25519PublicKeyParameters(publicKeyBytes, 0)
            val signer = Ed25519Signer()
            // false puts the signer in verify mode. The message is the UTF-8 bytes of the
            // certificate string.
            signer.init(false, publicKeyParam)
            signer.update(messageBytes, 0, messageBytes.size)
            
            val isValid = signer.verifySignature(signatureBytes)
            
            if (isValid) {
                android.util.Log.d("LicenseVerifier", "Ed25519 signature verification successful")
            } else {
                android.util.Log.w("LicenseVerifier", "Ed25519 signature verification failed")
            }
            
            isValid
        } catch (e: Exception) {
            android.util.Log.e("LicenseVerifier", "Certificate signature verification error", e)
            false
        }
    }
    
    fun isLicenseValid(context: Context): Boolean {
        val prefs = context.getSharedPreferences("bravara_license_prefs", Context.MODE_PRIVATE)
        // A device that has never been checked, or whose prefs were cleared, reads as valid until
        // a failure path writes false.
        return prefs.getBoolean("is_license_valid", true) // Default to true
    }

    fun saveVerificationResult(context: Context, isValid: Boolean) {
        context.getSharedPreferences("bravara_license_prefs", Context.MODE_PRIVATE)
            .edit().apply {
                putBoolean("is_license_valid", isValid)
                putLong("last_license_verification", System.currentTimeMillis())
                // Every saved result, true or false, resets the failure counter.
                putInt("verification_failed_count", 0)
                apply()
            }
        android.util.Log.d("LicenseVerifier", "Saved verification result: valid=$isValid")
    }

    /**
     * التحقق من الترخيص بالترتيب:
     * 0. License Status من API
     * 1. Panel verification (verify_panel.php)
     * 2. Certificate verification (مع Ed25519 signature)
     */
    suspend fun verifyLicense(context: Context, licenseStatus: String?): Boolean {
        // Anything other than the exact string "valid" counts as not valid here, including null,
        // and moves on to the network checks.
        val isValid = licenseStatus == "valid"
        
        android.util.Log.d("LicenseVerifier", "License status from response: $licenseStatus, valid: $isValid")
        
        // إذا الترخيص صالح من الاستجابة الرئيسية، حفظ النتيجة وإرجاع true
        if (isValid) {
            android.util.Log.d("LicenseVerifier", "License valid from API response")
            saveVerificationResult(context, true)
            return true
        }
        
        // المرحلة 1: التحقق من Panel
        val panelValid = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // verifyPanel does its own save on an HTTP 200 reply. That is why this success path
            // returns without saving again.
            PanelLicenseVerifier.verifyPanel(context)
        }
        if (panelValid) {
            android.util.Log.d("LicenseVerifier", "License valid from license system")
            return true
        }
        
        // المرحلة 2: التحقق من Certificate
        val certificateValid = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            CertificateVerifier.verifyCertificate(context)
        }
        if (certificateValid) {
            android.util.Log.d("LicenseVerifier", "License valid from certificate")
            return true
        }
        
        android.util.Log.e("LicenseVerifier", "All license verification methods failed")
        // Reached only when all three checks fail. It stores false and also resets the failure
        // counter.
        saveVerificationResult(context, false)
        return false
    }
}
