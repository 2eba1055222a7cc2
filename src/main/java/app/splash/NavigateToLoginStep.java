package app.splash;

import androidx.fragment.app.Fragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.bravara.app.AppResourceIds;
import com.bravara.app.ui.splash.SplashFragment;

import androidx.navigation.NavOptions;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/* Coroutine block that navigates from the splash screen to login
   while the fragment is still added. */
public final class NavigateToLoginStep extends SuspendLambda implements Function2<Object, Object, Object> {

    // The SplashFragment instance whose NavController is used for navigation.
    public final SplashFragment fragment;

    public NavigateToLoginStep(SplashFragment fragment, Continuation continuation) {
        // The 2 passed up is the arity, matching the two arguments invoke receives.
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Same fragment reference, new continuation.
        SplashFragment fragmentCopy = fragment;
        return new NavigateToLoginStep(fragmentCopy, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a new instance bound to the caller's continuation and runs its body at once. The
        // body never returns COROUTINE_SUSPENDED, so Unit comes back directly.
        Continuation created = create((CoroutineScope) scope, (Continuation) continuation);
        NavigateToLoginStep typedStep = (NavigateToLoginStep) created;
        Unit unit = Unit.INSTANCE;
        typedStep.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Called before the attachment check, so a failure passed in as result stops the block
        // before any navigation.
        ResultKt.throwOnFailure(result);
        Fragment localFragment = fragment;
        // Navigate to LoginFragment only if still attached.
        if (localFragment.isAdded()) {
            NavController navController = NavHostFragment.findNavController(localFragment);
            // Pop up to the splash destination, inclusive.
            int popTo = AppResourceIds.id.splashFragment;
            NavOptions options = new NavOptions.Builder().setPopUpTo(popTo, true).build();
            navController.navigate(AppResourceIds.id.action_splash_to_login, null, options);
        }
        // Unit is returned whether or not navigation happened, so a caller cannot tell the two
        // cases apart.
        return Unit.INSTANCE;
    }
}
