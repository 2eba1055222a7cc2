package settings.dialogs

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Key listener of the language list. On TV the list itself can take focus; a D-pad or confirm
 * press while it (not one of its rows) holds focus hands focus to the first visible row, so the
 * remote never gets stuck on the list. Touch devices (isTv false) are left alone.
 */
class FocusKeyListener(
    private val isTv: Boolean,
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key down is handled. The matching key up and every non-TV device return false, so
        // normal handling continues.
        if (!isTv || event.action != KeyEvent.ACTION_DOWN) return false
        val list = view as RecyclerView
        // While a row holds focus the list itself is not focused, so rows get their keys as usual.
        if (!list.isFocused) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            -> list.getChildAt(0)?.requestFocus() ?: false
            else -> false
        }
    }
}
