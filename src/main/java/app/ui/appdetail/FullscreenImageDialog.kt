/*
 * Shows one image full screen, taken from the "image_url" argument. The window is set up in three
 * places: the theme in onCreate, the fullscreen flag in onCreateDialog, and the window size in
 * onResume. The view is inflated and bound by hand, and binding is non-null only from onCreateView
 * until onDestroyView. onViewCreated loads the image and attaches DismissClickListener instances
 * with codes 0 and 1 to the image and the close button.
 */
package app.ui.appdetail

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import app.databinding.FullscreenImageBinding
import app.license.ImageLoaderHelper
import com.bravara.app.AppResourceIds

class FullscreenImageDialog : DialogFragment() {
    private var binding: FullscreenImageBinding? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The framework's black, title-less fullscreen theme is passed as the theme argument, so
        // the dialog window uses it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onResume() {
        super.onResume()
        // Both width and height are MATCH_PARENT; it is applied in onResume because the
        // dialog window is laid out only after it is shown.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val view = layoutInflater.inflate(AppResourceIds.layout.dialog_fullscreen_image, viewGroup, false)
        // The id variable is reused so that the exception names whichever view is missing:
        // btnClose if the first lookup fails, imgFullscreen if the second does.
        var id = AppResourceIds.id.btnClose
        val btnClose = ViewBindings.findChildViewById<ImageButton>(view, id)
        if (btnClose != null) {
            id = AppResourceIds.id.imgFullscreen
            val imgFullscreen = ViewBindings.findChildViewById<ImageView>(view, id)
            if (imgFullscreen != null) {
                // The layout's root must be a FrameLayout, because the binding takes one.
                val root = view as FrameLayout
                binding = FullscreenImageBinding(root, btnClose, imgFullscreen)
                return root
            }
        }
        // 缺少必要的子檢視時，以其資源名稱丟出例外
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Without an image_url the method returns early, so no image is loaded and no click
        // listeners are attached.
        val url = getArguments()?.getString("image_url") ?: return
        val viewBinding = binding!!
        ImageLoaderHelper.loadImage(url, viewBinding.imgFullscreen, false)
        viewBinding.imgFullscreen.setOnClickListener(DismissClickListener(this, 0))
        binding!!.btnClose.setOnClickListener(DismissClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the destroyed view hierarchy from being held; any later
        // binding!! would throw.
        binding = null
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = super.onCreateDialog(bundle)
        val window = dialog.window
        if (window != null) {
            val attributes = window.getAttributes()
            // WindowManager.LayoutParams.FLAG_FULLSCREEN hides the status bar for
            // this dialog window.
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.setAttributes(attributes)
        }
        return dialog
    }
}
