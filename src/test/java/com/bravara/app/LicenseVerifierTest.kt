package com.bravara.app

import android.content.Context
import android.util.Base64
import app.license.LicenseVerifier
import kotlinx.coroutines.runBlocking
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.SecureRandom

/** The licence rules: signatures against the built-in key, failure counting, saved results. */
@RunWith(RobolectricTestRunner::class)
class LicenseVerifierTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun signaturesNotMadeWithTheBuiltInKeyFail() {
        val certificate = "{\"panel\":\"localhost\"}"
        // A fresh random key, so a well-formed signature still fails against the built-in key.
        val ownKey = Ed25519PrivateKeyParameters(SecureRandom())
        val signer = Ed25519Signer().apply { init(true, ownKey) }
        val bytes = certificate.toByteArray()
        signer.update(bytes, 0, bytes.size)
        val signature = signer.generateSignature()
        assertFalse(LicenseVerifier.verifySignature(certificate, Base64.encodeToString(signature, Base64.NO_WRAP)))
        // Ed25519 signatures are 64 bytes long. One byte short must return false rather than
        // throw.
        assertFalse(LicenseVerifier.verifySignature(certificate, Base64.encodeToString(signature.copyOf(63), Base64.NO_WRAP)))
        // Input that is not Base64 must also return false.
        assertFalse(LicenseVerifier.verifySignature(certificate, "%%not base64%%"))
    }

    @Test
    fun threeRecordedFailuresMakeTheLicenceInvalid() {
        assertTrue(LicenseVerifier.isLicenseValid(context))
        // The limit is three: the licence stays valid after two recorded failures.
        repeat(2) { LicenseVerifier.recordVerificationFailure(context) }
        assertTrue(LicenseVerifier.isLicenseValid(context))
        LicenseVerifier.recordVerificationFailure(context)
        assertFalse(LicenseVerifier.isLicenseValid(context))
    }

    @Test
    fun aValidStatusSavesAValidResult() {
        // Starts from a saved invalid result. A valid status must overwrite it and record a
        // nonzero verification time.
        LicenseVerifier.saveVerificationResult(context, false)
        assertTrue(runBlocking { LicenseVerifier.verifyLicense(context, "valid") })
        assertTrue(LicenseVerifier.isLicenseValid(context))
        val prefs = context.getSharedPreferences("bravara_license_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getLong("last_license_verification", 0) > 0)
    }
}
