package app.ui.appdetail

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.work.impl.WorkDatabase
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import com.bravara.app.ui.appdetail.AppDetailFragment
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import java.lang.reflect.Constructor
import N.N_2
import N.c_2
import N.d_2
import J.b_2
import Z.a0_2
import B.a_2
import P.g_2
import m.z_2

/**
 * The interface used depends on the type of target; each override casts target, so a mismatched
 * target throws ClassCastException.
 */
class MultiTypeHandler(
    val kind: Int,
    val target: Any
) : OnApplyWindowInsetsListener, b_2, SupportSQLiteOpenHelper.Factory, EventListener.Factory, ObjectConstructor<Any?> {

    override fun create(request: ImageRequest): EventListener {
        return ImageLoader.Builder.d(target as EventListener, request)
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return WorkDatabase.Companion.a(target as Context, configuration)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val fragment = target as AppDetailFragment
        // Only the top inset is applied, as top padding on the root; the other padding values are
        // kept unchanged.
        val bars = insets.getInsets(519)
        val root = fragment.binding!!.root
        root.setPadding(root.getPaddingLeft(), bars.top, root.getPaddingRight(), root.getPaddingBottom())
        return insets
    }

    override fun construct(): Any? {
        return when (kind) {
            // kind 7 builds the instance through a Constructor; every other kind treats target as
            // a Class.
            7 -> ConstructorConstructor.s(target as Constructor<*>)
            else -> ConstructorConstructor.e(target as Class<*>)
        }
    }

    override fun onCancel() {
        (target as a0_2).a()
    }

    fun onCommitContent(contentInfo: a_2, i: Int, bundle: Bundle?): Boolean {
        var bundle = bundle
        val inputConnection = target as z_2
        val sdkInt = Build.VERSION.SDK_INT
        // Bit 1 of i is the read-permission flag; permission is requested only on API 25 and
        // above, and if the request fails the content is rejected.
        if (sdkInt >= 25 && (i and 1) != 0) {
            try {
                (contentInfo.b as g_2).f()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (contentInfo.b as g_2).d() as Parcelable
            // The caller's bundle is copied before the extra is added, so the caller's Bundle is
            // never changed.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val b1 = contentInfo.b as g_2
        val clipData = ClipData(b1.b(), ClipData.Item(b1.e()))
        // On API 31 and above one builder type is used; below it the compat builder gets the same
        // clip and source value 2.
        val c: c_2 = if (sdkInt >= 31) a_2(clipData, 2) else {
            val d = d_2()
            d.b = clipData
            d.c = 2
            d
        }
        c.f(b1.g())
        c.setExtras(bundle)
        // Success means the receiver returned no leftover content.
        return N_2.j(inputConnection, c.build()) == null
    }
}
