package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.panel.PanelUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import panel.PanelStandIn
import java.io.File
import java.time.Duration

/**
 * The start: plays the host's part for the app. Starts the panel stand-in on this machine, launches
 * MainActivity under Robolectric, runs the main looper for `start.seconds` seconds, then prints the
 * current destination and the texts on screen and writes a PNG screenshot of the window.
 * Run through the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class AppStart {

    @Test
    fun start() {
        val seconds = System.getProperty("start.seconds", "8").toLong()
        val screenshot = File(System.getProperty("start.screenshot", "target/start-screenshot.png"))
        val panel = PanelStandIn.start(Integer.getInteger("start.port", 0))
        try {
            PanelUrl.API = panel.baseUrl()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val looper = shadowOf(Looper.getMainLooper())
            repeat((seconds * 10).toInt()) {
                Thread.sleep(100)
                looper.idleFor(Duration.ofMillis(100))
            }
            val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val destination = host.navController.currentDestination
            println("Destination: " + (destination?.let { activity.resources.getResourceEntryName(it.id) } ?: "none")
                    + " (" + (destination?.label ?: "") + ")")
            println("Texts on screen:")
            texts(activity.window.decorView).forEach { println("  " + it) }
            ShadowToast.getTextOfLatestToast()?.let { println("Latest toast: $it") }
            val root = activity.window.decorView
            // The size comes from the qualifiers: 960x540 dp at mdpi is 960x540 px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // absoluteFile makes sure a bare file name still has a parent folder.
            screenshot.absoluteFile.parentFile.mkdirs()
            screenshot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + screenshot.absolutePath)
        } finally {
            panel.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view drops its whole subtree, and blank texts are left out.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
