package app.background

import androidx.navigation.NavController
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.core.content.res.ResourcesCompat
import category.CategoryFocusTask
import com.bravara.app.MainActivity
import com.bravara.app.R
import com.bravara.app.ui.category.CategoryFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import com.google.zxing.ResultMetadataType
import z.H_2

/**
 * Each kind fixes how arg1 and arg2 are cast in run(); passing arguments of the wrong types for a
 * kind fails with a ClassCastException only when run() executes.
 */
class DispatchRunnable(val kind: Int, val arg1: Any, val arg2: Any) : Runnable {

    /**
     * Kind 1 stores the bundle first and the controller second, the reverse of the parameter
     * order.
     */
    constructor(navController: NavController, args: Bundle) : this(1, args, navController)

    override fun run() {
        when (kind) {
            14 -> {
                val helper = arg1 as H_2
                val views = arg2 as Array<View>
                // A tag id of -1 means that tag is not used; otherwise every view gets a timestamp
                // tag and the second tag is cleared.
                if (helper.p != -1) {
                    for (view in views) {
                        view.setTag(helper.p, System.nanoTime())
                    }
                }
                if (helper.q != -1) {
                    for (view in views) {
                        view.setTag(helper.q, null)
                    }
                }
            }
            0 -> {
                val activity = arg1 as MainActivity
                val navController = arg2 as NavController
                try {
                    activity.handlePendingNotification(navController)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to handle pending notification", e)
                    activity.clearNotificationHandlingFlag()
                }
            }
            1 -> {
                val navController = arg2 as NavController
                val bundle = arg1 as Bundle
                try {
                    // The app detail is opened only while the category screen is current; from any
                    // other destination the action would not exist and navigation is skipped.
                    val destination = navController.getCurrentDestination()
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
                // Scrolls to the top, then lets the category runnable act 50 ms later once the
                // list has laid out. This throws if the fragment binding is already gone.
                manager.scrollToPositionWithOffset(0, 0)
                val binding = fragment.binding!!
                binding.recycler.postDelayed(CategoryFocusTask(fragment, 3), 50)
            }
            5 -> {
                val handler = arg1 as B.a_2
                val result = arg2 as Z1.a_2
                val manager = handler.b as Z1.m_2
                val captureActivity = manager.a
                var imagePath: String? = null
                // The frame is stored only when the flag is set: it is encoded as a JPEG at
                // quality 90, decoded at half size (for example 1280x720 becomes 640x360), then
                // rotated.
                if (manager.d) {
                    val source = result.b
                    val frame = source.a
                    val rotation = source.c
                    val rect = Rect(0, 0, frame.b, frame.c)
                    val image = YuvImage(frame.a, source.b, frame.b, frame.c, null)
                    val stream = ByteArrayOutputStream()
                    image.compressToJpeg(rect, 90, stream)
                    val bytes = stream.toByteArray()
                    val options = BitmapFactory.Options()
                    options.inSampleSize = 2
                    var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                    if (rotation != 0) {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
                    }
                    try {
                        val file = File.createTempFile("barcodeimage", ".jpg", captureActivity.cacheDir)
                        val out = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        out.close()
                        imagePath = file.absolutePath
                    } catch (e: IOException) {
                        // A failed write only leaves out the image-path extra; the scan result is
                        // still returned.
                        Log.w("m", "Unable to create temporary file and store bitmap! $e")
                    }
                }
                val intent = Intent("com.google.zxing.client.android.SCAN")
                // 524288 is Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
                intent.addFlags(524288)
                intent.putExtra("SCAN_RESULT", result.a.text)
                val rawResult = result.a
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.barcodeFormat.toString())
                val rawBytes = rawResult.rawBytes
                // An empty raw-byte array is treated like null and left out.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val metadata = rawResult.resultMetadata
                if (metadata != null) {
                    val extensionKey = ResultMetadataType.UPC_EAN_EXTENSION
                    if (metadata.containsKey(extensionKey)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata[extensionKey].toString())
                    }
                    val orientation = metadata[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val errorCorrectionLevel = metadata[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel)
                    }
                    val segments = metadata[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (segments != null) {
                        var index = 0
                        // Segments become numbered extras _0, _1, … in iteration order.
                        for (segment in segments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$index", segment)
                            index++
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath)
                }
                // -1 is Activity.RESULT_OK.
                captureActivity.setResult(-1, intent)
                manager.a()
            }
        }
    }
}
