/*
 * Runs one of four main-thread actions chosen by kind, with arg1 and arg2 cast to the types that
 * branch expects. Kind 0 lets the activity handle a pending notification. Kind 1 opens the app
 * detail screen from the category screen. Kind 2 hands a loaded typeface to a font callback. Kind
 * 3 scrolls a category list to the top and then schedules a focus task.
 */
package app.background

import androidx.navigation.NavController
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.content.res.ResourcesCompat
import category.CategoryFocusTask
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.ui.category.CategoryFragment

class DispatchRunnable(val kind: Int, val arg1: Any, val arg2: Any) : Runnable {

    /**
     * Stores the bundle in arg1 and the nav controller in arg2 under kind 1, which matches the
     * casts in branch 1.
     */
    constructor(navController: NavController, args: Bundle) : this(1, args, navController)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = arg1 as MainActivity
                val navController = arg2 as NavController
                try {
                    activity.handlePendingNotification(navController)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to handle pending notification", e)
                    // Clears the flag so that it does not stay set after a failed attempt.
                    activity.clearNotificationHandlingFlag()
                }
            }
            1 -> {
                val navController = arg2 as NavController
                val bundle = arg1 as Bundle
                try {
                    val destination = navController.currentDestination
                    // The action is resolved from the current destination, so a run that arrives
                    // after the user has left the category screen does nothing.
                    if (destination != null && destination.id == R.id.categoryFragment) {
                        navController.navigate(R.id.action_category_to_appDetail, bundle, null)
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to navigate to app detail", e)
                }
            }
            2 -> (arg1 as ResourcesCompat.FontCallback).onFontRetrieved(arg2 as Typeface)
            3 -> {
                val manager = arg1 as LinearLayoutManager
                val fragment = arg2 as CategoryFragment
                manager.scrollToPositionWithOffset(0, 0)
                // Throws if the fragment's binding has already been released when this runs.
                val binding = fragment.binding!!
                // Moves focus 50 ms later, after the scroll has been requested.
                binding.recycler.postDelayed(CategoryFocusTask(fragment, 3), 50)
            }
        }
    }
}
