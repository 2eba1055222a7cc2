package app.background;

import android.os.Handler;
import android.os.Looper;

import com.bravara.app.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.navigation.NavController;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Opens the app list for the notification's category, then schedules a follow-up task after five
 * seconds.
 */
public final class OpenAppListCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public final NotificationNavData navData;
    public final NavController navController;

    public OpenAppListCoroutine(NotificationNavData navData, MainActivity mainActivity, Continuation continuation, NavController navController) {
        // Arity 2 matches Function2: the coroutine scope and the completion continuation.
        super(2, continuation);
        this.activity = mainActivity;
        this.navData = navData;
        this.navController = navController;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument is dropped; the new instance shares the same navigation data,
        // activity and controller.
        return new OpenAppListCoroutine(this.navData, this.activity, continuation, this.navController);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invocation runs on a new instance tied to the given continuation; the captured
        // fields are reused.
        return ((OpenAppListCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, so no navigation happens on failure.
        ResultKt.throwOnFailure(result);
        // NavController calls belong on the main thread, so this body has to run on the main
        // dispatcher.
        String categoryId = this.navData.categoryId;
        MainActivity mainActivity = this.activity;
        NavController navController = this.navController;
        // categoryId is passed through as is; this path does not check it for blank values.
        MainActivity.navigateToAppList(categoryId, navController);
        // The delay is 5000 ms on the main looper, after navigation has been issued.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyRunnable(mainActivity, 8), 5000L);
        // Nothing here suspends, so the body finishes in one call and keeps no resume state or
        // label.
        return Unit.INSTANCE;
    }
}
