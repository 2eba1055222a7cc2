package app.background;

import android.os.Handler;
import android.os.Looper;

import com.bravara.app.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.navigation.NavController;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Routes a notification either to one category's app list or to the category screen.
 */
public final class RouteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public final NavController session;
    public final NotificationNavData target;

    public RouteCoroutine(NotificationNavData notificationNavData, MainActivity mainActivity, Continuation continuation, NavController navControllerHost) {
        super(2, continuation);
        this.target = notificationNavData;
        this.activity = mainActivity;
        this.session = navControllerHost;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RouteCoroutine(this.target, this.activity, continuation, this.session);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a fresh instance bound to the continuation before running, sharing the captured
        // fields.
        return ((RouteCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in on resume is rethrown before any routing.
        ResultKt.throwOnFailure(obj);
        NotificationNavData notificationNavData = this.target;
        // A blank id, empty or whitespace only, means no specific category, so the general
        // category screen is shown instead.
        boolean zIsBlank = StringsKt.isBlank(notificationNavData.categoryId);
        NavController navControllerHost = this.session;
        MainActivity mainActivity = this.activity;
        if (!zIsBlank) {
            String str = notificationNavData.categoryId;
            mainActivity.getClass();
            MainActivity.navigateToAppList(str, navControllerHost);
        } else {
            mainActivity.getClass();
            MainActivity.navigateToCategory(navControllerHost);
        }
        // The follow-up is scheduled after both branches, 5000 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyRunnable(mainActivity, 9), 5000L);
        return Unit.INSTANCE;
    }
}
