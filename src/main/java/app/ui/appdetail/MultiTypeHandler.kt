/*
 * Implements several unrelated callback interfaces in one class, and each callback casts target to
 * the type it needs. As a window-insets listener it pads an AppDetailFragment's root; as a cancel
 * listener it ends an Animator; as a SQLite open-helper factory it delegates to the framework
 * factory; as a Coil EventListener.Factory it returns target; as a Gson ObjectConstructor it
 * builds instances; and onCommitContent feeds IME content to a View. The interface the caller uses
 * decides the cast, so a target of the wrong type fails with ClassCastException. Only construct
 * reads kind.
 */
package app.ui.appdetail

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import coil.EventListener
import coil.request.ImageRequest
import com.bravara.app.ui.appdetail.AppDetailFragment
import com.google.gson.internal.ObjectConstructor
import java.lang.reflect.Constructor
import androidx.core.view.ViewCompat
import androidx.core.view.ContentInfoCompat
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.core.os.CancellationSignal
import android.animation.Animator
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.google.gson.internal.UnsafeAllocator

class MultiTypeHandler(
    val kind: Int,
    val target: Any
) : OnApplyWindowInsetsListener, CancellationSignal.OnCancelListener, SupportSQLiteOpenHelper.Factory, EventListener.Factory, ObjectConstructor<Any?> {

    override fun create(request: ImageRequest): EventListener {
        // The same target listener is returned for every request, and the request itself is
        // ignored.
        return target as EventListener
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // A new framework factory is created on every call; target and kind are not used.
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val fragment = target as AppDetailFragment
        // Only the top value for type mask 519 becomes padding, and the other three paddings are
        // kept; the insets are returned unconsumed, so child views still receive them.
        val bars = insets.getInsets(519)
        val root = fragment.binding!!.root
        root.setPadding(root.getPaddingLeft(), bars.top, root.getPaddingRight(), root.getPaddingBottom())
        return insets
    }

    override fun construct(): Any? {
        return when (kind) {
            // Kind 7 calls a no-argument constructor through reflection; any other kind uses
            // Gson's UnsafeAllocator, which creates the instance without running a constructor, so
            // its fields keep their default values.
            7 -> (target as Constructor<*>).newInstance()
            else -> UnsafeAllocator.INSTANCE.newInstance(target as Class<*>)
        }
    }

    /**
     * Ending the Animator jumps it to its final values instead of leaving it mid-run.
     */
    override fun onCancel() {
        (target as Animator).end()
    }

    /**
     * Returns true only when the view consumes all of the content, and false if the permission
     * request throws.
     */
    fun onCommitContent(contentInfo: InputContentInfoCompat, flags: Int, bundle: Bundle?): Boolean {
        var bundle = bundle
        val view = target as View
        val sdkInt = Build.VERSION.SDK_INT
        // Permission is requested only for the read-permission flag on API 25 and
        // above, and if the request fails the content is rejected.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                contentInfo.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = contentInfo.unwrap() as Parcelable
            // The incoming bundle is copied rather than changed, and the unwrapped content info is
            // added under the androidx key.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val inputContentInfo = contentInfo as InputContentInfoCompat
        // The clip carries the content's description and a single item for its content URI.
        val clipData = ClipData(inputContentInfo.getDescription(), ClipData.Item(inputContentInfo.getContentUri()))
        // On API 31 and above one builder type is used; below it the compat builder gets the same
        // clip and source.
        val builder: ContentInfoCompat.Builder = if (sdkInt >= Build.VERSION_CODES.S) ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD) else {
            val compatBuilder = ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD)
            compatBuilder
        }
        builder.setLinkUri(inputContentInfo.getLinkUri())
        builder.setExtras(bundle)
        // performReceiveContent returns the part it did not consume, so null means everything was
        // accepted.
        return ViewCompat.performReceiveContent(view, builder.build()) == null
    }
}
