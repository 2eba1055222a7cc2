/*
 * Suspend block that starts another details load on the fragment, but only when the fragment can
 * load and no load is already in progress. The isLoadingMore flag it sets is shared with
 * DismissResetListener, which clears it when a dialog closes.
 */
package app.ui.appdetail;

import com.bravara.app.ui.appdetail.AppDetailFragment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class DetailLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AppDetailFragment fragment;

    public DetailLoadCoroutine(AppDetailFragment fragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DetailLoadCoroutine(fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((DetailLoadCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // The flag is set before loadDetails(true), so a second trigger during this load sees
        // isLoadingMore and does nothing.
        if ((fragment.canLoad() && !fragment.isLoadingMore)) {
            fragment.isLoadingMore = true;
            fragment.loadDetails(true);
        }
        return Unit.INSTANCE;
    }
}
