package app.databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * Views of the dialog_support layout: the close button, the QR code image and the Discord and
 * Telegram lines.
 */
class DialogSupportBinding(
    val btnClose: Button,
    val imgQrCode: ImageView,
    val txtDiscord: TextView,
    val txtTelegram: TextView,
)
