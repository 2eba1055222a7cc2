package app.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.bravara.app.AppResourceIds;
import com.bravara.app.ui.splash.SplashFragment;

/* Destination listener registered by the splash screen with the AppModel bundle of the app to open:
   once login has led to the category screen it removes itself and opens that app's detail screen. */
public final class BundleDestinationListener implements NavController.OnDestinationChangedListener {

    // The SplashFragment that registered this listener.
    public final SplashFragment fragment;

    // The arguments for the app detail screen ("appModel").
    public final Bundle bundle;

    public BundleDestinationListener(SplashFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    /**
     * Every destination change calls this; other destinations are ignored and the listener stays
     * registered.
     */
    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        // Only the category screen has the action to the app detail screen.
        if (destination.getId() == AppResourceIds.id.categoryFragment) {
            // Removed before navigating, so the detail screen opens only once even when the
            // category screen is reached again later.
            controller.removeOnDestinationChangedListener(this);
            // Posted, so the category screen's own navigation finishes first.
            new Handler(Looper.getMainLooper()).post(
                    () -> controller.navigate(AppResourceIds.id.action_category_to_appDetail, bundle, null));
        }
    }
}
