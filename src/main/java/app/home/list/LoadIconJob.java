/*
 * Coroutine body that loads a notification icon into a row's ImageView through Coil, but only if
 * the row still shows the item the job was created for. create rebuilds the job with the same
 * holder, adapter, ids and url for a new continuation. invoke runs that copy straight through
 * invokeSuspend, which checks the holder's position, the list bounds and the item's ids before
 * enqueuing the request. invokeSuspend has no suspension point, so the body runs to completion in
 * one call.
 */
package app.home.list;

import android.util.Log;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.bravara.app.R;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.inapp.InAppNotification;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class LoadIconJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String url;
    public final NotificationViewHolder holder;
    public final NotificationsAdapter adapter;
    /**
     * appId holds the app id and categoryId holds the category id given to the constructor;
     * both are compared against the current item.
     */
    public final int appId;
    public final int categoryId;

    /**
     * Arity 2 matches the (scope, continuation) pair that invoke receives.
     */
    public LoadIconJob(NotificationViewHolder holder, NotificationsAdapter adapter, int appId, int categoryId, String url, Continuation completion) {
        super(2, completion);
        this.holder = holder;
        this.adapter = adapter;
        this.appId = appId;
        this.categoryId = categoryId;
        this.url = url;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        int categoryId = this.categoryId;
        String url = this.url;
        return new LoadIconJob(this.holder, this.adapter, this.appId, categoryId, url, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        LoadIconJob loadIconJob = (LoadIconJob) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        loadIconJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the value handed to the coroutine is a failure; invoke passes Unit, so a
        // direct run goes straight on.
        ResultKt.throwOnFailure(result);
        // NO_POSITION means the holder is no longer bound. Together with the bounds check below, this
        // avoids reading an item that was removed while the job waited.
        int position = this.holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            NotificationsAdapter adapter = this.adapter;
            // A position past the end, for example 4 when the list now holds 3 items, ends the job
            // quietly with no log line.
            if (position < adapter.getItemCount()) {
                InAppNotification inAppNotification = adapter.getCurrentList().get(position);
                // Only load when the holder still shows the same item
                Integer currentAppId = inAppNotification.getAppId();
                // A null id in the current item counts as a mismatch. With appId 5 and categoryId
                // 2 captured, an item now showing app 5 in category 3 is skipped.
                if (currentAppId != null && currentAppId.intValue() == this.appId) {
                    Integer currentCategoryId = inAppNotification.getCategoryId();
                    if (currentCategoryId != null && currentCategoryId.intValue() == this.categoryId) {
                        Log.d("NotificationsAdapter", "Loading icon from API: ".concat(this.url));
                        ImageView imageView = this.holder.getIconView();
                        ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
                        ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
                        builder.data(this.url);
                        builder.target(imageView);
                        // The same drawable serves as the placeholder while loading and as the
                        // error image, so a failed load leaves the placeholder in place.
                        builder.placeholder(R.drawable.placeholder_icon);
                        builder.error(R.drawable.placeholder_icon);
                        builder.listener(new IconLoadListener(this.url, this.url));
                        // enqueue returns at once; the result arrives later through the listener.
                        imageLoader.enqueue(builder.build());
                    } else {
                        Log.d("NotificationsAdapter", "Holder recycled, skipping icon load");
                    }
                } else {
                    Log.d("NotificationsAdapter", "Holder recycled, skipping icon load");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
