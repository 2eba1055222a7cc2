/*
 * Handles back presses for MainActivity. On the category and login destinations, or when the
 * navigation controller cannot be reached, back needs two presses within backPressInterval to
 * finish the activity, with a toast after the first. Elsewhere the press passes on to the
 * dispatcher's other handlers, and activity.backPressedTime carries the previous press time
 * between calls.
 */
package com.bravara.app

import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation

class ExitOnBackCallback(val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val interval: Long = activity.backPressInterval
        try {
            val navController =
                Navigation.findNavController((activity.binding ?: throw UninitializedPropertyAccessException("binding")).root)
            val currentDestination =
                navController.currentBackStackEntry?.destination?.id
            if (currentDestination == R.id.categoryFragment || currentDestination == R.id.loginFragment) {
                // A second press inside the interval since the previous press exits;
                // backPressedTime holds that previous press time here.
                if (activity.backPressedTime + interval > System.currentTimeMillis()) {
                    activity.finish()
                } else {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.press_back_again_to_exit),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                activity.backPressedTime = System.currentTimeMillis()
                return
            }
            // Disabling this callback first makes the dispatcher skip it, so the press reaches the
            // next handler instead of re-entering here.
            this.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
            this.isEnabled = true
        } catch (e: Exception) {
            // With interval 2000 and a previous press at 10000 ms, a press at 11500 ms finishes
            // the activity.
            if (activity.backPressedTime + interval > System.currentTimeMillis()) {
                activity.finish()
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.press_back_again_to_exit),
                    Toast.LENGTH_SHORT
                ).show()
            }
            activity.backPressedTime = System.currentTimeMillis()
        }
    }
}
