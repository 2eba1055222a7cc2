/*
 * Runs one of two deferred UI actions on the login fragment, chosen by kind: 0 shows the PIN
 * group, hides the DNS group, logs whether each group was found and calls renderState(false). Any
 * other kind shows a network-error toast and makes txtMessage visible. Both dereference
 * _binding!!, so the fragment's view must exist when this runs.
 */
package app.login

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.bravara.app.R
import com.bravara.app.ui.login.LoginFragment
import util.ToastUtils

class LoginRetryTask(val fragment: LoginFragment, val kind: Int) : Runnable {
    override fun run() { when (kind) {
        0 -> {
            fragment._binding!!.run {
                val groupDnsLogin = root.findViewById<LinearLayout>(R.id.groupDnsLogin)
                val groupPinLogin = root.findViewById<LinearLayout>(R.id.groupPinLogin)

                Log.d("LoginFragment", "showPinOnly retry: groupDns=${groupDnsLogin != null}, groupPin=${groupPinLogin != null}")

                groupDnsLogin?.visibility = View.GONE
                groupPinLogin?.visibility = View.VISIBLE

                fragment.renderState(false)
            }
        }
        else -> {
            ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.network_error))
            fragment._binding!!.txtMessage.visibility = View.VISIBLE
        }
    } }
}
