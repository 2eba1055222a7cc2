/*
 * Suspend block that asks the hosting MainActivity to download the given model's APK. It then
 * posts the fragment's download progress runnable to the fragment's main handler and queues a
 * ViewRunnable of kind 0 on the view, which clears the view's focus and animates its scale back to
 * 1.
 */
package app.ui.appdetail;

import android.view.View;

import com.bravara.app.MainActivity;
import com.bravara.app.model.AppModel;
import com.bravara.app.ui.appdetail.AppDetailFragment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class PostModelCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AppDetailFragment fragment;

    public final AppModel model;

    public final View view;

    public PostModelCoroutine(AppDetailFragment fragment, AppModel model, View view, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.model = model;
        this.view = view;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // All three captured values carry over to the new instance; the incoming value is ignored.
        return new PostModelCoroutine(fragment, model, view, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((PostModelCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        // invokeSuspend's result is discarded, and the caller gets Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        {
            MainActivity activity;
            // getActivity may return null or a different activity type; in either case activity
            // stays null and downloadApk is skipped.
            Object host = fragment.getActivity();
            if (host instanceof MainActivity) {
                activity = (MainActivity) host;
            } else {
                activity = null;
            }
            if (activity != null) {
                activity.downloadApk(model);
            }
        }
        // This is posted whether or not downloadApk ran.
        fragment.mainHandler.post(fragment.downloadProgressRunnable);
        // Posting defers the focus and scale reset until the view's queue runs it, rather than
        // doing it inside this call.
        view.post(new ViewRunnable(view, 0));
        return Unit.INSTANCE;
    }
}
