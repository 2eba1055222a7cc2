/*
 * Coroutine body that opens the app-detail screen for a given app response and category, then
 * schedules a follow-up NotifyRunnable on the main thread five seconds later. create copies the
 * four captured values into a fresh instance bound to the given continuation. invoke runs that
 * copy with Unit, and invokeSuspend does all of its work in a single step with no suspension
 * points.
 */
package app.background;

import android.os.Handler;
import android.os.Looper;

import com.bravara.app.MainActivity;
import com.bravara.app.model.AppResponse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import androidx.navigation.NavController;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class AppShowCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final NotificationNavData navData;
    public final AppResponse response;
    public final NavController navController;
    public final MainActivity activity;

    public AppShowCoroutine(MainActivity mainActivity, AppResponse appResponse, NavController navController, NotificationNavData navData, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.response = appResponse;
        this.navController = navController;
        this.navData = navData;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AppShowCoroutine(this.activity, this.response, this.navController, this.navData, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AppShowCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resume value carries a failure, so navigation is skipped after an error.
        ResultKt.throwOnFailure(result);
        String categoryId = this.navData.categoryId;
        MainActivity mainActivity = this.activity;
        AppResponse appResponse = this.response;
        NavController navController = this.navController;
        MainActivity.navigateToAppDetail(appResponse, navController, categoryId);
        // The Handler is bound to the main looper, so the runnable runs on the UI thread whatever
        // dispatcher this coroutine used. 5000L is in milliseconds, so it runs five seconds after
        // navigation.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyRunnable(mainActivity, 7), 5000L);
        return Unit.INSTANCE;
    }
}
