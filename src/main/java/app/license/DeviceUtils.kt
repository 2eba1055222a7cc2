package app.license

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import java.util.Locale
import kotlin.math.max

object DeviceUtils {
    
    /**
     * Check if the device is likely a tablet based on screen dimensions
     */
    fun isTablet(context: Context): Boolean {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        
        // Pixels divided by density give dp.
        val widthDp = displayMetrics.widthPixels / displayMetrics.density
        val heightDp = displayMetrics.heightPixels / displayMetrics.density
        
        // The smallest side must be at least 600 dp, e.g. 1200×1920 px at density 2.0 is 600×960
        // dp, so it counts as a tablet.
        val isTablet = minOf(widthDp, heightDp) >= 600f
        return isTablet
    }
    
    /**
     * Check if the device is running Android TV
     */
    fun isTelevision(context: Context): Boolean {
        // Any one of the three signals is enough to count as TV.
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK) ||
                context.packageManager.hasSystemFeature("android.hardware.type.television")
    }
    
    /**
     * Check if the device should get a large-screen layout
     * (TV devices and tablets)
     */
    fun isLargeScreen(context: Context): Boolean {
        return isTelevision(context) || isTablet(context)
    }
    
    /**
     * Check if the device reports itself as a low-RAM device
     * (used to keep image decoding light)
     */
    fun isLowEndDevice(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.isLowRamDevice
    }
    
    /**
     * Apply the chosen app language to this context and the application context
     * (the caller recreates the activity afterwards)
     */
    fun applyLanguage(context: Context, languageCode: String) {
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        for (resources in listOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
    
    /**
     * Scale a view tree by a given factor (useful for tablet and TV layouts)
     * Scales text sizes, paddings and margins of the whole tree.
     */
    fun scaleViewTree(root: View, scale: Float) {
        // This is rechecked on every recursive call. On phones nothing in the tree changes.
        val isLarge = isLargeScreen(root.context)
        if (!isLarge) return // no-op for phones
        when (root) {
            is TextView -> {
                // textSize is in px. Dividing by scaledDensity gives sp before scaling, e.g. 32 px
                // / 2 = 16 sp, × 1.5 = 24 sp.
                root.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (root.textSize / root.context.resources.displayMetrics.scaledDensity) * scale
                )
            }
        }
        // Only views with some nonzero padding are touched. Every side is then floored at 1 px, so
        // a zero side becomes 1 px.
        if (root.paddingLeft > 0 || root.paddingTop > 0 || root.paddingRight > 0 || root.paddingBottom > 0) {
            root.setPadding(
                max(1, (root.paddingLeft * scale).toInt()),
                max(1, (root.paddingTop * scale).toInt()),
                max(1, (root.paddingRight * scale).toInt()),
                max(1, (root.paddingBottom * scale).toInt())
            )
        }
        val lp = root.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            // toInt truncates, e.g. 5 × 1.5 = 7.5 becomes 7.
            lp.leftMargin = (lp.leftMargin * scale).toInt()
            lp.topMargin = (lp.topMargin * scale).toInt()
            lp.rightMargin = (lp.rightMargin * scale).toInt()
            lp.bottomMargin = (lp.bottomMargin * scale).toInt()
            // Reassigning layoutParams makes the view request a new layout.
            root.layoutParams = lp
        }
        // Scaling compounds if the same tree is scaled twice, e.g. 1.5 then 1.5 gives 2.25.
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                scaleViewTree(child, scale)
            }
        }
    }
}
