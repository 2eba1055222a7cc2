package settings.dialogs

import android.view.View
import app.api.ApiClientProvider
import app.databinding.DialogSupportBinding
import app.util.ToastUtils
import com.bravara.app.R
import com.bravara.app.ui.settings.SettingsFragment

class SupportInfoLoader(
    private val fragment: SettingsFragment,
    private val binding: DialogSupportBinding,
) {
    /**
     * Each field is shown only when the response has a non-blank value; blank fields keep the
     * layout's own visibility.
     */
    suspend fun load() {
        with(binding) {
            try {
                val response = ApiClientProvider.api().getSupport()

                if (!response.qrLink.isNullOrBlank()) {
                    // A QR code that cannot be built leaves the image as it was.
                    fragment.createQrCode(response.qrLink)?.let { bitmap ->
                        qrCode.setImageBitmap(bitmap)
                        qrCode.visibility = View.VISIBLE
                    }
                }

                if (!response.telegram.isNullOrBlank()) {
                    telegram.text = fragment.getString(R.string.telegram_tag.toInt(), response.telegram)
                    telegram.visibility = View.VISIBLE
                }

                if (!response.discord.isNullOrBlank()) {
                    discord.text = fragment.getString(R.string.discord_tag.toInt(), response.discord)
                    discord.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                ToastUtils.showToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.failed_to_load_support.toInt()),
                )
            }
        }
    }
}
