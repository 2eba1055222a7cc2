/*
 * Fetches support contact details and fills the support dialog, which is already on screen. A
 * non-blank QR link is turned into a bitmap by the fragment, and non-blank Telegram and Discord
 * values are formatted into their text views. Each view is made visible only when its value is
 * present, so a missing field leaves its view as the layout set it. Cancellation is rethrown so
 * the coroutine ends as cancelled, and any other failure shows one toast.
 */
package settings.dialogs

import android.view.View
import api.ApiClientProvider
import app.databinding.DialogSupportBinding
import util.ToastUtils
import com.bravara.app.R
import com.bravara.app.ui.settings.SettingsFragment
import kotlinx.coroutines.CancellationException

class SupportInfoLoader(
    private val fragment: SettingsFragment,
    private val binding: DialogSupportBinding,
) {
    suspend fun load() {
        with(binding) {
            try {
                val response = ApiClientProvider.authApi().getSupport()

                if (!response.qrLink.isNullOrBlank()) {
                    // createQrCode may return null; the image view is then left unchanged and
                    // stays as the layout set it.
                    fragment.createQrCode(response.qrLink)?.let { bitmap ->
                        imgQrCode.setImageBitmap(bitmap)
                        imgQrCode.visibility = View.VISIBLE
                    }
                }

                if (!response.telegram.isNullOrBlank()) {
                    txtTelegram.text = fragment.getString(R.string.telegram_tag, response.telegram)
                    txtTelegram.visibility = View.VISIBLE
                }

                if (!response.discord.isNullOrBlank()) {
                    txtDiscord.text = fragment.getString(R.string.discord_tag, response.discord)
                    txtDiscord.visibility = View.VISIBLE
                }
            } catch (e: CancellationException) {
                // The screen was left while the request ran: nothing failed.
                throw e
            } catch (e: Exception) {
                // A failure partway through keeps whatever views were already filled, and the
                // toast is the only signal.
                ToastUtils.showToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.failed_to_load_support),
                )
            }
        }
    }
}
