/*
 * Loads remote images into ImageViews with Coil and falls back to placeholder drawables. Blank or
 * null URLs, failures to build the request and failed loads all end on the placeholder for the
 * preview or icon style. A listener logs load errors. prefetchAppIcons applies the same URL
 * cleanup and queues cache-only requests with no target.
 */
package app.license

import android.content.Context
import android.util.Log
import android.widget.ImageView
import coil.Coil
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.bravara.app.R
import com.bravara.app.model.AppResponse

object ImageLoaderHelper {

    fun loadImage(url: String?, into: ImageView, isPreview: Boolean) {
        // Null, empty and whitespace-only URLs never reach Coil. The placeholder is set straight
        // away.
        if (url == null || url.isBlank()) {
            into.setImageResource(if (isPreview) R.drawable.placeholder_preview else R.drawable.placeholder_icon)
            return
        }
    
        // إزالة الفراغات الطرفية واستبدال المسافات بـ %20
        val trimmedUrl = url.trim().replace(" ", "%20")
    
        try {
            val previewPlaceholder = R.drawable.placeholder_preview
            val iconPlaceholder = R.drawable.placeholder_icon
            val request = ImageRequest.Builder(into.context)
                .data(trimmedUrl)
                .target(into)
                .placeholder(if (isPreview) previewPlaceholder else iconPlaceholder)
                .error(if (isPreview) previewPlaceholder else iconPlaceholder)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .networkCachePolicy(CachePolicy.ENABLED)
                .size(ViewSizeResolver(into))
                .allowRgb565(true)
                .apply {
                    // Hardware bitmaps are turned off only when DeviceUtils reports a low-end
                    // device.
                    if (DeviceUtils.isLowEndDevice(into.context)) {
                        allowHardware(false)
                    }
                }
                .listener(ImageRequestListener(trimmedUrl))
                .build()
            // enqueue returns at once; the image reaches the view later. Load failures go to the
            // error drawable and the listener, not to the catch below.
            Coil.imageLoader(into.context).enqueue(request)
        } catch (e: Exception) {
            Log.e("ImageLoader", "Error creating image request for: $trimmedUrl", e)
            // fallback إذا فشل Coil
            into.setImageResource(if (isPreview) R.drawable.placeholder_preview else R.drawable.placeholder_icon)
        }
    }
}

/** Logs a failed image load with the URL it was for. */
class ImageRequestListener(private val url: String) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        Log.w("ImageLoader", "Failed to load image: $url", result.throwable)
    }
}

/** Puts the apps' icons into Coil's memory and disk caches, so the lists show them at once. */
fun prefetchAppIcons(context: Context, apps: List<AppResponse>) {
    val imageLoader = Coil.imageLoader(context)
    for (app in apps) {
        val icon = app.icon
        // Apps with a null or blank icon are skipped, so the number of queued requests can be
        // smaller than apps.size.
        if (icon.isNullOrBlank()) continue
        val request = ImageRequest.Builder(context)
            .data(icon.trim().replace(" ", "%20"))
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .build()
        imageLoader.enqueue(request)
    }
}
