package app.license

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bravara.app.R

/**
 * Shown instead of the app when the login screen finds the panel licence not valid (the task is
 * cleared before it starts). It only tells the user; there is nothing to do here.
 */
class LicenseErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 24 dp in pixels, e.g. 48 px at density 2.0; the fraction is truncated.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val message = TextView(this).apply {
            text = getString(R.string.license_invalid)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        // The TextView is the whole content; no layout file is inflated.
        setContentView(message)
    }
}
