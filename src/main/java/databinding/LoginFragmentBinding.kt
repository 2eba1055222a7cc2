package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.bravara.app.R

/**
 * View binding for the login screen (layout fragment_login): one field per view id the code reads.
 */
class LoginFragmentBinding private constructor(
    val root: View,
    val edtUsername: EditText,
    val edtPassword: EditText,
    val edtPin: EditText,
    val checkRememberMeDns: CheckBox,
    val checkRememberMePin: CheckBox,
    val btnLoginDns: Button,
    val btnLoginPin: Button,
    val txtSwitchToPin: TextView,
    val txtSwitchToDns: TextView,
    val progress: ProgressBar,
    val txtMessage: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoginFragmentBinding {
            // Inflated unattached so bind receives the layout root, not parent. attachToParent
            // then adds it by hand, and a null parent leaves it unattached.
            val root = inflater.inflate(R.layout.fragment_login, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): LoginFragmentBinding = LoginFragmentBinding(
            root,
            required(root, R.id.edtUsername),
            required(root, R.id.edtPassword),
            required(root, R.id.edtPin),
            required(root, R.id.checkRememberMeDns),
            required(root, R.id.checkRememberMePin),
            required(root, R.id.btnLoginDns),
            required(root, R.id.btnLoginPin),
            required(root, R.id.txtSwitchToPin),
            required(root, R.id.txtSwitchToDns),
            required(root, R.id.progress),
            required(root, R.id.txtMessage)
        )

        /**
         * Searches root's children only. A layout without one of these ids fails here with its
         * resource name.
         */
        private fun <T : View> required(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
