package app.home.list;

import android.util.Log;

import api.ApiClientProvider;

import com.bravara.app.model.AppListResponse;
import com.bravara.app.model.AppResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Coroutine body started by IconErrorListener when a notification icon failed to load: it fetches
 * the notification's category from the panel, finds the app by id and, when the app has an icon
 * URL, loads it into the holder on the main thread through LoadIconJob (which checks that the
 * holder still shows the same notification). A failed fetch is only logged.
 */
public final class IconRetryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int appId;
    public final int categoryId;
    public final NotificationsAdapter adapter;
    public final NotificationViewHolder holder;
    // 0 before the fetch, 1 while it is suspended.
    public int label;

    public IconRetryJob(int appId, int categoryId, NotificationsAdapter adapter, NotificationViewHolder holder, Continuation completion) {
        super(2, completion);
        this.appId = appId;
        this.categoryId = categoryId;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new IconRetryJob(this.appId, this.categoryId, this.adapter, this.holder, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((IconRetryJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
        AppListResponse response;
        try {
            switch (this.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    Log.d("NotificationsAdapter", "Retrying icon from API: appId=" + this.appId + ", categoryId=" + this.categoryId);
                    // The label is set before the call, so when the request resumes this coroutine
                    // the switch takes case 1 with the response.
                    this.label = 1;
                    result = ApiClientProvider.authApi().getAppsByCategory(String.valueOf(this.categoryId), this);
                    if (result == suspendMarker) {
                        return suspendMarker;
                    }
                    break;
                case 1:
                    // A failed request arrives as a failure result and is rethrown into the catch
                    // below.
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            response = (AppListResponse) result;
        } catch (Exception e) {
            Log.w("NotificationsAdapter", "Icon retry failed for app_id=" + this.appId + ", category_id=" + this.categoryId, e);
            return Unit.INSTANCE;
        }
        // App ids are compared as strings, so the int id is converted once before the loop.
        String id = String.valueOf(this.appId);
        for (AppResponse app : response.getApps()) {
            // Only the first app with this id counts; the method returns after it whether or not
            // it has an icon.
            if (id.equals(app.getId())) {
                String iconUrl = app.getIcon();
                if (iconUrl != null && !StringsKt.isBlank(iconUrl)) {
                    // LoadIconJob runs on the main dispatcher in the adapter's scope, so
                    // cancelling that scope cancels the load.
                    BuildersKt.launch(this.adapter.getScope(), Dispatchers.getMain(), CoroutineStart.DEFAULT,
                            new LoadIconJob(this.holder, this.adapter, this.appId, this.categoryId, iconUrl, null));
                } else {
                    Log.w("NotificationsAdapter", "App icon URL is missing: appId=" + this.appId);
                }
                return Unit.INSTANCE;
            }
        }
        Log.w("NotificationsAdapter", "App not found: appId=" + this.appId + " in categoryId=" + this.categoryId);
        return Unit.INSTANCE;
    }
}
