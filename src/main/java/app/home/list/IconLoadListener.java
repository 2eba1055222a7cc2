/*
 * Coil listener that only writes log lines for an icon request: a warning with the throwable's
 * message on error, a debug line with the url on success, and nothing on start or cancel.
 * LoadIconJob passes its url as both name and url, so both lines name the same address.
 */
package app.home.list;

import android.util.Log;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

public final class IconLoadListener implements ImageRequest.Listener {
    public final String name;
    public final String url;

    public IconLoadListener(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override // coil.request.ImageRequest.Listener
    public final void onCancel(ImageRequest imageRequest) {
    }

    @Override // coil.request.ImageRequest.Listener
    public final void onError(ImageRequest imageRequest, ErrorResult errorResult) {
        Log.w("NotificationsAdapter", "Failed to load icon from API: " + this.name + ", error=" + errorResult.getThrowable().getMessage());
    }

    @Override // coil.request.ImageRequest.Listener
    public final void onStart(ImageRequest imageRequest) {
    }

    @Override // coil.request.ImageRequest.Listener
    public final void onSuccess(ImageRequest imageRequest, SuccessResult successResult) {
        Log.d("NotificationsAdapter", "Icon loaded successfully from API: " + this.url);
    }
}
