package Z1

import android.app.Activity
import com.google.zxing.Result

/**
 * The barcode capture types DispatchRunnable (kind 5) reads when it returns a scan result to the
 * calling activity. Field names are the ones that code uses.
 */

/** A decoded barcode: [a] the ZXing result, [b] the camera frame it was decoded from. */
class a_2(val a: Result, val b: SourceFrame)

/** A camera frame: [a] the image, [b] its ImageFormat, [c] its rotation in degrees. */
class SourceFrame(val a: RawImage, val b: Int, val c: Int)

/** Raw image bytes [a] with width [b] and height [c]. */
class RawImage(val a: ByteArray, val b: Int, val c: Int)

/**
 * Capture manager: [a] the capture activity, [d] whether the decoded frame is also stored as a
 * JPEG file for the result.
 */
class m_2(val a: Activity, val d: Boolean) {
    /** Closes the capture screen once its result is set. */
    fun a() {
        a.finish()
    }
}
