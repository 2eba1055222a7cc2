package widgets

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Rounded-rectangle outline with corner radius in pixels, used with clipToOutline to round app
 * icons and previews. kind names the place it is used (0 app list icon, 1 featured app icon,
 * 2 preview image, 3 app detail icon); every kind gives the same outline.
 */
class RoundedOutlineProvider(
    private val radius: Float,
    val kind: Int
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Uses the view's current size on every call. kind plays no part in the shape.
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
