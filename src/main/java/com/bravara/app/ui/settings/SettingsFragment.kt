package com.bravara.app.ui.settings

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.license.DeviceUtils
import app.login.ProviderSupplier
import com.bravara.app.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import settings.dialogs.SettingsClickListener

/**
 * The settings screen: account info, language, clear cache, refresh data, support and logout,
 * each button handled by a SettingsClickListener of its own kind, plus a back button.
 */
class SettingsFragment : Fragment() {

    // ProviderSupplier kind 1 gives the login prefs file, the one the login screen writes, so
    // account info and logout see what login stored.
    private val loginPrefs: SharedPreferences by lazy {
        // Created lazily on first use, after the fragment is attached. If kind 1 stops giving
        // SharedPreferences, this throws ClassCastException here.
        ProviderSupplier(1, this).invoke() as SharedPreferences
    }

    /**
     * Hands out the same instance each time, created on the first call.
     */
    fun getPrefs(): SharedPreferences = loginPrefs

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On tablets the whole view tree is scaled to 75% before the listeners are set.
        if (DeviceUtils.isTablet(requireContext())) {
            DeviceUtils.scaleViewTree(view, 0.75f)
        }

        // The kind numbers are SettingsClickListener's: 0 logout, 1 back, 2 refresh data,
        // 3 clear cache, 4 language, 5 support, anything else account info.
        view.findViewById<View>(R.id.btnLogout).setOnClickListener(SettingsClickListener(this, 0))
        view.findViewById<View>(R.id.btnBack).setOnClickListener(SettingsClickListener(this, 1))
        view.findViewById<View>(R.id.btnRefresh).setOnClickListener(SettingsClickListener(this, 2))
        view.findViewById<View>(R.id.btnClearCache).setOnClickListener(SettingsClickListener(this, 3))
        view.findViewById<View>(R.id.btnLanguage).setOnClickListener(SettingsClickListener(this, 4))
        view.findViewById<View>(R.id.btnSupport).setOnClickListener(SettingsClickListener(this, 5))
        val btnAccountInfo = view.findViewById<View>(R.id.btnAccountInfo)
        // Kind 6 falls into the "anything else" branch, which is account info.
        btnAccountInfo.setOnClickListener(SettingsClickListener(this, 6))
        // A remote starts on the first entry rather than on the back button.
        btnAccountInfo.requestFocus()
    }

    /**
     * The text as a square QR code bitmap, black modules on white, or null when ZXing cannot
     * encode it.
     */
    fun createQrCode(text: String): Bitmap? {
        return try {
            // Width and height are read from the returned matrix below instead of reusing the
            // constant.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE)
            val width = matrix.width
            val height = matrix.height
            // One int per pixel: 512 x 512 = 262,144 ints, about 1 MB once stored as ARGB_8888.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major index. For example, x 3, y 2 and width 512 give 2 * 512 + 3 =
                    // 1027.
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            null
        }
    }

    private companion object {
        /**
         * Requested side length in pixels, used for both width and height.
         */
        const val QR_CODE_SIZE = 512
    }
}
