package com.bravara.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import com.bravara.app.R

/**
 * Binding for layout activity_main, whose root is the navigation host
 * (FragmentContainerView, id nav_host_fragment).
 */
class ActivityMainBinding private constructor(
    val root: FragmentContainerView,
    val navHostFragment: FragmentContainerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMainBinding {
            // The layout is inflated unattached and then added by hand, so bind always gets the
            // layout root and never the parent. With a null parent the view simply stays
            // unattached.
            val view = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): ActivityMainBinding {
            // The layout root is itself the navigation host, so both fields hold the same view.
            // Any other root type throws ClassCastException.
            val root = view as FragmentContainerView
            return ActivityMainBinding(root, root)
        }
    }
}
