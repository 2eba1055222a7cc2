package app.splash;

import android.os.Bundle;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.bravara.app.AppResourceIds;
import com.bravara.app.model.AppModel;
import com.bravara.app.model.AppResponse;
import com.bravara.app.model.ChangelogEntry;
import com.bravara.app.ui.splash.SplashFragment;

import androidx.navigation.NavOptions;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/* Coroutine block that builds an AppModel bundle from an AppResponse,
   registers a listener carrying that bundle on the NavController and
   navigates from the splash screen to login while the fragment is still added. */
public final class BuildAppModelAndNavigate extends SuspendLambda implements Function2<Object, Object, Object> {

    // The SplashFragment instance whose NavController is used.
    public final SplashFragment fragment;

    // The AppResponse used to build the AppModel bundle.
    public final AppResponse response;

    /**
     * Both references are kept as given. The response is read only when the block runs, and only
     * if the fragment is added.
     */
    public BuildAppModelAndNavigate(SplashFragment fragment, AppResponse response,
                                    Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Same fields, new continuation.
        BuildAppModelAndNavigate newTask =
                new BuildAppModelAndNavigate(fragment, response, continuation);
        return newTask;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a new instance bound to the caller's continuation and runs its body at once. The
        // body never suspends, so Unit comes back directly.
        Continuation created = create((CoroutineScope) scope, (Continuation) continuation);
        BuildAppModelAndNavigate typedTask = (BuildAppModelAndNavigate) created;
        Unit unit = Unit.INSTANCE;
        typedTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        SplashFragment localFragment = fragment;
        // When the fragment is not added, no model is built, no listener is registered and nothing
        // navigates.
        if (localFragment.isAdded()) {
            // Map each AppResponse field to the corresponding AppModel constructor parameter.
            AppResponse localResponse = response;
            String id = localResponse.getId();
            String name = localResponse.getName();
            String desc = localResponse.getDescription();
            // Description and icon fall back to an empty string when null. The other strings pass
            // through unchanged and may be null.
            String safeDesc = (desc != null) ? desc : "";
            String version = localResponse.getVersion();
            String icon = localResponse.getIcon();
            String safeIcon = (icon != null) ? icon : "";
            String prev1 = localResponse.getPreview1();
            String prev2 = localResponse.getPreview2();
            String prev3 = localResponse.getPreview3();
            String apkUrl = localResponse.getApkUrl();
            Integer featured = localResponse.isFeatured();
            Integer newFlag = localResponse.isNew();

            // Default hasActiveUpdate to 0 when absent.
            Integer hasUpdate = localResponse.getHasActiveUpdate();
            int hasUpdateInt = (hasUpdate != null) ? hasUpdate : 0;
            Integer hasActiveUpdateInt = Integer.valueOf(hasUpdateInt);

            Integer comingSoon = localResponse.isComingSoon();
            Integer hasActiveUpdate = localResponse.getHasActiveUpdate();
            ChangelogEntry changelog = localResponse.getLatestChangelog();
            String updateExpires = localResponse.getUpdateExpiresAt();
            Integer downloadsEnabled = localResponse.getDownloadsEnabled();
            String downloadsMessage = localResponse.getDownloadsDisabledMessage();

            // The twelfth argument is the 0-defaulted update flag and the fourteenth is the raw
            // getHasActiveUpdate value, which can still be null.
            AppModel appModel = new AppModel(id, name, safeDesc, version, safeIcon, prev1,
                    prev2, prev3, apkUrl, featured, newFlag, hasActiveUpdateInt, comingSoon,
                    hasActiveUpdate, changelog, updateExpires, downloadsEnabled, downloadsMessage);

            // Wrap the AppModel in a Bundle under the "appModel" key.
            Bundle appModelBundle = new Bundle();
            appModelBundle.putParcelable("appModel", appModel);

            // Register a listener that carries the bundle.
            NavController navController = NavHostFragment.findNavController(localFragment);
            // This is registered before navigate, so the listener is already in place when the
            // destination changes.
            navController.addOnDestinationChangedListener(new BundleDestinationListener(localFragment, appModelBundle));

            // Pop up to the splash destination, inclusive.
            int popTo = AppResourceIds.id.splashFragment;
            NavOptions loginOptions = new NavOptions.Builder().setPopUpTo(popTo, true).build();
            navController.navigate(AppResourceIds.id.action_splash_to_login, null, loginOptions);
        }
        return Unit.INSTANCE;
    }
}
