package app.home.list;

import android.util.Log;
import android.widget.ImageView;

import base.UnitValue;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.bravara.app.R;

import concurrency.TaskScope;
import coroutines.ResumeCallback;
import functions.TwoArgFunction;
import app.inapp.InAppNotification;
import intrinsics.SuspendMarker;
import lambdas.IntBoxing;
import lambdas.SuspendLambdaBase;
import results.ResultUtils;

/**
 * Coroutine body that loads an icon into a holder only if the holder still shows the item it was
 * started for.
 */
public final class LoadIconJob extends SuspendLambdaBase implements TwoArgFunction {
    public final String $name;
    public final IconViewHolder $holder;
    public final IconAdapter this$0;
    /**
     * showLogs holds the app id and viewHolder holds the category id given to the constructor;
     * both are compared against the current item.
     */
    public final int showLogs;
    public final int viewHolder;

    public LoadIconJob(IconViewHolder iconViewHolder, IconAdapter iconAdapter, int appId, int categoryId, String url, ResumeCallback completion) {
        super(2, completion);
        this.$holder = iconViewHolder;
        this.this$0 = iconAdapter;
        this.showLogs = appId;
        this.viewHolder = categoryId;
        this.$name = url;
    }

    @Override
    public final ResumeCallback create(Object obj, ResumeCallback completion) {
        int categoryId = this.viewHolder;
        String url = this.$name;
        return new LoadIconJob(this.$holder, this.this$0, this.showLogs, categoryId, url, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body straight away and returns Unit. invokeSuspend never suspends, so the
        // suspended marker is never returned.
        LoadIconJob loadIconJob = (LoadIconJob) create((TaskScope) obj, (ResumeCallback) obj2);
        UnitValue unit = UnitValue.INSTANCE;
        loadIconJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        SuspendMarker suspendMarker = SuspendMarker.COROUTINE_SUSPENDED;
        ResultUtils.checkResult(obj);
        // -1 means the holder is no longer bound. Together with the bounds check below, this
        // avoids reading an item that was removed while the job waited.
        int position = this.$holder.getBoundPosition();
        if (position != -1) {
            IconAdapter iconAdapter = this.this$0;
            if (position < iconAdapter.itemCount()) {
                InAppNotification inAppNotification = (InAppNotification) iconAdapter.itemAt(position);
                // Only load when the holder still shows the same item
                Integer appId = inAppNotification.appId;
                // A null appId or categoryId counts as a mismatch, so items without ids never load
                // from here.
                if (appId != null && appId.intValue() == this.showLogs) {
                    Integer categoryId = inAppNotification.categoryId;
                    if (categoryId != null && categoryId.intValue() == this.viewHolder) {
                        Log.d("NotificationsAdapter", "Loading icon from API: ".concat(this.$name));
                        ImageView imageView = this.$holder.iconView;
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
                        IntBoxing.box(Log.d("NotificationsAdapter", "Holder recycled, skipping icon load"));
                    }
                } else {
                    IntBoxing.box(Log.d("NotificationsAdapter", "Holder recycled, skipping icon load"));
                }
            }
        }
        return UnitValue.INSTANCE;
    }
}
