/*
 * Verifies a PIN for a protected category against the auth API. If the PIN is accepted, the
 * category is opened through the fragment; if it is rejected, an invalid-PIN toast is shown. Any
 * exception shows a network-error toast unless the shared-preferences flag handling_notification
 * is set, in which case the toast is only logged as suppressed. The fragment is the receiver, so
 * requireContext and getString come from it.
 */
package category

import android.content.Context
import android.util.Log
import api.ApiClientProvider
import com.bravara.app.R
import com.bravara.app.model.CategoryPinRequest
import com.bravara.app.model.CategoryResponse
import com.bravara.app.ui.category.CategoryFragment
import util.ToastUtils

class CategoryPinCheck(
    val category: CategoryResponse,
    val pin: String,
    val fragment: CategoryFragment
) {
    suspend operator fun invoke() {
        with(fragment) {
            try {
                val result = ApiClientProvider.authApi().checkPin(
                    CategoryPinRequest(category.id, pin)
                )

                // Both conditions must hold; for example, status "OK" with valid false still shows
                // the invalid-PIN toast.
                if (result.status.equals("ok", true) && result.valid) {
                    openCategory(category)
                } else {
                    ToastUtils.showToast(
                        requireContext(),
                        getString(R.string.invalid_pin)
                    )
                }

            } catch (e: Exception) {
                // Check if we're handling a notification to avoid confusing the user
                val isHandlingNotification = requireContext()
                    .getSharedPreferences("bravara_notification_nav", Context.MODE_PRIVATE)
                    .getBoolean("handling_notification", false)

                Log.d("CategoryFragment", "checkPin network error - handling_notification: $isHandlingNotification, error: ${e.message}")

                // The flag defaults to false, so the toast is shown when the key was never
                // written.
                if (!isHandlingNotification) {
                    ToastUtils.showToast(
                        requireContext(),
                        getString(R.string.network_error)
                    )
                } else {
                    Log.d("CategoryFragment", "Suppressed network error toast due to notification handling")
                }
            }
        }
    }
}
