/*
 * Turns an integer code into a UI action on the activity, and must run on the main thread because
 * it shows toasts and touches views. Codes 5 and 6 show the network error toast. Code 3 starts
 * notification handling: it finds the nav controller and posts DispatchRunnable kind 0 after 300
 * ms. Every other code, including unknown ones, clears the activity's notification-handling flag.
 */
package app.background

import android.util.Log
import android.widget.Toast
import androidx.navigation.Navigation
import com.bravara.app.MainActivity
import com.bravara.app.R

class NotifyRunnable(val activity: MainActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // Posted by LicenseCheckCoroutine when the check throws and no cached valid license
            // exists.
            6 -> {
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            }
            // Posted when verification returns false and the cached state is invalid.
            5 -> {
                Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            }
            7, 8 -> {
                activity.clearNotificationHandlingFlag()
            }
            2 -> {
                activity.clearNotificationHandlingFlag()
            }
            3 -> {
                try {
                    // Throws IllegalStateException if no NavController is attached to the root
                    // view or its ancestors, and that lands in the catch below.
                    val navController = Navigation.findNavController(activity.binding.root)
                    // Delays the dispatch by 300 ms on the root view's queue.
                    activity.binding.root.postDelayed(
                        DispatchRunnable(0, activity, navController),
                        300
                    )
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to handle notification intent", e)
                    // Clears the flag so a failed lookup does not leave notification handling
                    // marked as in progress.
                    activity.clearNotificationHandlingFlag()
                }
            }
            0 -> {
                activity.clearNotificationHandlingFlag()
            }
            4 -> {
                activity.clearNotificationHandlingFlag()
            }
            1 -> {
                activity.clearNotificationHandlingFlag()
            }
            else -> {
                activity.clearNotificationHandlingFlag()
            }
        }
    }
}
