package app.databinding

import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

/**
 * Views of the dialog_fullscreen_image layout: the FrameLayout root, the close button and the
 * full-screen image.
 */
class FullscreenImageBinding(
    val root: FrameLayout,
    val btnClose: ImageButton,
    val imgFullscreen: ImageView,
)
