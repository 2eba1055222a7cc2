package com.bravara.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bravara.app.R

/**
 * View binding for the app detail screen (layout fragment_app_detail): one field per view id the
 * code reads.
 */
class FragmentAppDetailBinding private constructor(
    val root: FrameLayout,
    val heroBackground: FrameLayout,
    val imgHeroBackground: ImageView,
    val topBar: LinearLayout,
    val btnBack: ImageButton,
    val txtTitle: TextView,
    val heroCard: LinearLayout,
    val imgIcon: ImageView,
    val txtAppName: TextView,
    val txtMetadata: TextView,
    val btnDownload: Button,
    val downloadProgressText: TextView,
    val btnChangelog: Button,
    val descriptionSection: LinearLayout,
    val txtDesc: TextView,
    val screenshotsSection: LinearLayout,
    val recyclerPreviews: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAppDetailBinding {
            // Inflating with attachToRoot false returns the layout root rather than parent, so
            // bind below sees the root even when attachToParent is true. A null parent leaves the
            // view unattached.
            val root = inflater.inflate(R.layout.fragment_app_detail, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        /**
         * Throws NullPointerException naming the first missing id, in argument order. A root that
         * is not a FrameLayout throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): FragmentAppDetailBinding = FragmentAppDetailBinding(
            root as FrameLayout,
            required(root, R.id.heroBackground),
            required(root, R.id.imgHeroBackground),
            required(root, R.id.topBar),
            required(root, R.id.btnBack),
            required(root, R.id.txtTitle),
            required(root, R.id.heroCard),
            required(root, R.id.imgIcon),
            required(root, R.id.txtAppName),
            required(root, R.id.txtMetadata),
            required(root, R.id.btnDownload),
            required(root, R.id.downloadProgressText),
            required(root, R.id.btnChangelog),
            required(root, R.id.descriptionSection),
            required(root, R.id.txtDesc),
            required(root, R.id.screenshotsSection),
            required(root, R.id.recyclerPreviews)
        )

        /**
         * findChildViewById looks through root's children, not root itself. A missing id fails at
         * bind time with its resource name instead of later at first use.
         */
        private fun <T : View> required(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
