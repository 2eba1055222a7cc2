package anim

import android.view.View

/**
 * Scale animations shared by the focus and touch listeners of the list rows and buttons.
 */
object AnimationUtil {
    /**
     * Animates the view's scale to the given factors over duration milliseconds, starting from
     * whatever scale it has now, so a new call takes over from one still running.
     */
    @JvmStatic
    fun animateScale(view: View, scaleX: Float, scaleY: Float, duration: Long) {
        // The animator is the view's own, so every call on the same view drives one shared
        // animator.
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(duration).start()
    }
}
