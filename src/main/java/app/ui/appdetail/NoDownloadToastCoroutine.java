/*
 * Suspend block that shows a short toast with the no-download-available string on the fragment's
 * context. create rebinds the same fragment to a new completion, and invoke runs that instance
 * once.
 */
package app.ui.appdetail;

import android.widget.Toast;

import com.bravara.app.R;
import com.bravara.app.ui.appdetail.AppDetailFragment;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;

public final class NoDownloadToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final AppDetailFragment fragment;

    public NoDownloadToastCoroutine(AppDetailFragment fragment, Continuation continuation) {
        // Arity 2 matches Function2's two arguments, the scope and the continuation.
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NoDownloadToastCoroutine(fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ((NoDownloadToastCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        // invokeSuspend's result is discarded, and the caller gets Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // A failed result is rethrown here, before the toast.
        ResultKt.throwOnFailure($result);
        // requireContext throws IllegalStateException if the fragment is no longer attached.
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_download_available), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
