/*
 * Coil image-request listener for a notification icon that logs the outcome and, when a load
 * fails, starts a background coroutine for the same item. On error it reads the item's app and
 * category ids. Only when both are present does it launch an IconRetryJob on the adapter's scope
 * with the IO dispatcher, passing the holder along so the job works on the same row. Start and
 * cancel do nothing, and success writes a debug line.
 */
package app.home.list;

import android.util.Log;

import coil.request.ErrorResult;
import coil.request.ImageRequest;
import coil.request.SuccessResult;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.inapp.InAppNotification;
import kotlinx.coroutines.Dispatchers;

public final class IconErrorListener implements ImageRequest.Listener {
    public final NotificationsAdapter adapter;
    public final String name;
    public final InAppNotification item;
    public final NotificationViewHolder holder;
    public final String url;

    public IconErrorListener(String name, InAppNotification item, NotificationsAdapter adapter, NotificationViewHolder holder, String url) {
        this.name = name;
        this.item = item;
        this.adapter = adapter;
        this.holder = holder;
        this.url = url;
    }

    @Override
    public final void onCancel(ImageRequest request) {
    }

    @Override
    public final void onError(ImageRequest request, ErrorResult result) {
        Throwable errorThrowable = result.getThrowable();
        // A throwable with no message is printed as null by the string concatenation.
        Log.w("NotificationsAdapter", "Failed to load icon: " + this.name + ", error=" + errorThrowable.getMessage());
        InAppNotification item = this.item;
        Integer categoryId = item.getCategoryId();
        Integer appId = item.getAppId();
        // If either id is missing, no retry is started and the failure is only logged.
        if (appId != null && categoryId != null) {
            int appIdValue = appId;
            int categoryIdValue = categoryId;
            NotificationsAdapter adapter = this.adapter;
            // Retry the icon load in the background
            BuildersKt.launch(adapter.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, new IconRetryJob(appIdValue, categoryIdValue, adapter, this.holder, null));
        }
    }

    @Override
    public final void onStart(ImageRequest request) {
    }

    @Override
    public final void onSuccess(ImageRequest request, SuccessResult result) {
        Log.d("NotificationsAdapter", "Icon loaded successfully: " + this.url);
    }
}
