package app.splash;

import fragments.BaseFragment;

import lang.Unit;

import com.bravara.app.AppResourceIds;
import com.bravara.app.ui.splash.SplashFragment;

import navigation.NavigationOptions;
import navigation.NavControllerHost;

import functions.TwoArgFunction;

import scope.CoroutineScope;

/* Coroutine block that navigates from the splash screen to login
   while the fragment is still added. */
public final class NavigateToLoginJob extends suspend.SuspendLambdaBase implements TwoArgFunction {

    // The SplashFragment instance whose NavController is used for navigation.
    public final SplashFragment fragment;

    public NavigateToLoginJob(SplashFragment fragment, continuations.Continuation continuation) {
        // The 2 passed up is the arity, matching the two arguments invoke receives.
        super(2, continuation);
        this.fragment = fragment;
    }

    @Override
    public final continuations.Continuation create(Object obj, continuations.Continuation continuation) {
        // Same fragment reference, new continuation.
        SplashFragment fragmentCopy = fragment;
        return new NavigateToLoginJob(fragmentCopy, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance bound to the caller's continuation and runs its body at once. The
        // body never returns COROUTINE_SUSPENDED, so Unit comes back directly.
        continuations.Continuation uninitialized = create((CoroutineScope) obj, (continuations.Continuation) obj2);
        NavigateToLoginJob typedJob = (NavigateToLoginJob) uninitialized;
        Unit unit = Unit.instance;
        typedJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        intrinsics.CoroutineSingletons suspended = intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Called before the attachment check, so a failure passed in as result stops the block
        // before any navigation.
        results.ResultUtils.throwOnFailure(result);
        BaseFragment localFragment = fragment;
        // Navigate to LoginFragment only if still attached.
        if (localFragment.isAdded()) {
            NavControllerHost host = fragmentnav.AppListNavigator.findNavController(localFragment);
            // Pop up to the splash destination, inclusive.
            int popTo = AppResourceIds.id.splashFragment;
            NavigationOptions options = new NavigationOptions(false, false, popTo, true, false, -1, -1, -1, -1);
            host.navigate(AppResourceIds.id.action_splash_to_login, null, options);
        }
        // Unit is returned whether or not navigation happened, so a caller cannot tell the two
        // cases apart.
        return Unit.instance;
    }
}
