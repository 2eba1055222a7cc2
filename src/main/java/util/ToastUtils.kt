package util

import android.content.Context
import android.widget.Toast

/** Short toasts shown by the screens and their loaders. */
object ToastUtils {
    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Forwards to showToast, so both call forms show the same short toast.
 */
fun Context.showToast(message: String) = ToastUtils.showToast(this, message)
