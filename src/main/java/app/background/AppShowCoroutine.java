package app.background;

import android.os.Handler;
import android.os.Looper;

import com.bravara.app.MainActivity;
import com.bravara.app.model.AppResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.navigation.NavController;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Opens the app detail screen for a notification and then schedules a follow-up task five seconds
 * later.
 */
public final class AppShowCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationNavData item;
    public final AppResponse response;
    public final NavController session;
    public final MainActivity activity;

    public AppShowCoroutine(MainActivity mainActivity, AppResponse appResponse, NavController navControllerHost, NotificationNavData notificationNavData, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.response = appResponse;
        this.session = navControllerHost;
        this.item = notificationNavData;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AppShowCoroutine(this.activity, this.response, this.session, this.item, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation creates a fresh copy bound to the new continuation before running, so
        // the captured fields are shared but the state machine is not.
        return ((AppShowCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure, before any navigation happens.
        ResultKt.throwOnFailure(obj);
        String str = this.item.categoryId;
        MainActivity mainActivity = this.activity;
        AppResponse appResponse = this.response;
        NavController navControllerHost = this.session;
        mainActivity.getClass();
        // The category id from the notification is passed along with the app so the detail screen
        // knows its list.
        MainActivity.navigateToAppDetail(appResponse, navControllerHost, str);
        // Posted on the main looper so the follow-up runs on the UI thread after navigation, not
        // inside this coroutine.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyRunnable(mainActivity, 7), 5000L);
        return Unit.INSTANCE;
    }
}
