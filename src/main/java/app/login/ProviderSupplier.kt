/*
 * Returns a value chosen by kind. Kinds 0 and 1 return the "bravara_login_prefs" SharedPreferences
 * through a LoginFragment or SettingsFragment owner, kind 6 builds a NavDeepLink from owner as a
 * URI pattern, and any other kind returns owner unchanged. A mismatched owner type throws
 * ClassCastException.
 */
package app.login

import android.content.Context
import com.bravara.app.ui.login.LoginFragment
import com.bravara.app.ui.settings.SettingsFragment
import kotlin.jvm.functions.Function0
import androidx.navigation.NavDeepLink

class ProviderSupplier(val kind: Int, val owner: Any?) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> (owner as LoginFragment)
            .requireContext()
            .getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)

        1 -> (owner as SettingsFragment)
            .requireContext()
            .getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE)

        6 -> (owner as String).let { deepLink ->
            NavDeepLink.Builder.fromUriPattern(deepLink).build()
        }

        else -> owner
    }
}
