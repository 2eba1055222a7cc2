/*
 * Coroutine body that routes from notification data to a screen: a non-blank category id opens
 * that category's app list, and otherwise the category screen opens. A follow-up NotifyRunnable is
 * then posted to the main looper five seconds later. create rebuilds the instance with the same
 * captured values and the new continuation, and invoke runs it with Unit.
 */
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
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class RouteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public final NavController navController;
    public final NotificationNavData navData;

    /**
     * The continuation is the third argument here, not the last as in the other coroutines, and
     * create keeps this order.
     */
    public RouteCoroutine(NotificationNavData navData, MainActivity mainActivity, Continuation continuation, NavController navController) {
        super(2, continuation);
        this.navData = navData;
        this.activity = mainActivity;
        this.navController = navController;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RouteCoroutine(this.navData, this.activity, continuation, this.navController);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RouteCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        NotificationNavData navData = this.navData;
        // isBlank is true for an empty id or one made only of whitespace, e.g. "  ", which sends
        // the user to the category screen.
        boolean categoryIsBlank = StringsKt.isBlank(navData.categoryId);
        NavController navController = this.navController;
        MainActivity mainActivity = this.activity;
        if (!categoryIsBlank) {
            String categoryId = navData.categoryId;
            MainActivity.navigateToAppList(categoryId, navController);
        } else {
            MainActivity.navigateToCategory(navController);
        }
        // Runs after either navigation branch, with a 5000 ms delay on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new NotifyRunnable(mainActivity, 9), 5000L);
        return Unit.INSTANCE;
    }
}
