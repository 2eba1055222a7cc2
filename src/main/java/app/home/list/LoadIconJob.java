package app.home.list;

import android.util.Log;
import android.widget.ImageView;

import kotlin.Unit;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.bravara.app.R;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.inapp.InAppNotification;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

/**
 * Coroutine body that loads an icon into a holder only if the holder still shows the item it was
 * started for.
 */
public final class LoadIconJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $name;
    public final NotificationViewHolder $holder;
    public final NotificationsAdapter this$0;
    /**
     * showLogs holds the app id and viewHolder holds the category id given to the constructor;
     * both are compared against the current item.
     */
    public final int showLogs;
    public final int viewHolder;

    public LoadIconJob(NotificationViewHolder iconViewHolder, NotificationsAdapter iconAdapter, int appId, int categoryId, String url, Continuation completion) {
        super(2, completion);
        this.$holder = iconViewHolder;
        this.this$0 = iconAdapter;
        this.showLogs = appId;
        this.viewHolder = categoryId;
        this.$name = url;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        int categoryId = this.viewHolder;
        String url = this.$name;
        return new LoadIconJob(this.$holder, this.this$0, this.showLogs, categoryId, url, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body straight away and returns Unit. invokeSuspend never suspends, so the
        // suspended marker is never returned.
        LoadIconJob loadIconJob = (LoadIconJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        loadIconJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // -1 means the holder is no longer bound. Together with the bounds check below, this
        // avoids reading an item that was removed while the job waited.
        int position = this.$holder.getBindingAdapterPosition();
        if (position != -1) {
            NotificationsAdapter iconAdapter = this.this$0;
            if (position < iconAdapter.getItemCount()) {
                InAppNotification inAppNotification = iconAdapter.getCurrentList().get(position);
                // Only load when the holder still shows the same item
                Integer appId = inAppNotification.getAppId();
                // A null appId or categoryId counts as a mismatch, so items without ids never load
                // from here.
                if (appId != null && appId.intValue() == this.showLogs) {
                    Integer categoryId = inAppNotification.getCategoryId();
                    if (categoryId != null && categoryId.intValue() == this.viewHolder) {
                        Log.d("NotificationsAdapter", "Loading icon from API: ".concat(this.$name));
                        ImageView imageView = this.$holder.getIconView();
                        ImageLoader imageLoader = Coil.imageLoader(imageView.getContext());
                        ImageRequest.Builder builder = new ImageRequest.Builder(imageView.getContext());
                        builder.data(this.$name);
                        builder.target(imageView);
                        // The same drawable serves as placeholder and error image, so a failed
                        // load looks like a pending one.
                        builder.placeholder(R.drawable.placeholder_icon);
                        builder.error(R.drawable.placeholder_icon);
                        // The url is passed as both name and url, so both log lines show the url.
                        builder.listener(new IconLoadListener(this.$name, this.$name));
                        imageLoader.enqueue(builder.build());
                    } else {
                        Boxing.boxInt(Log.d("NotificationsAdapter", "Holder recycled, skipping icon load"));
                    }
                } else {
                    Boxing.boxInt(Log.d("NotificationsAdapter", "Holder recycled, skipping icon load"));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
