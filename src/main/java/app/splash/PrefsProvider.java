package app.splash;

import android.content.Context;

import com.bravara.app.ui.splash.SplashFragment;

/* Zero-arg function that returns one of the SharedPreferences files used by
   SplashFragment, selected by kind. */
public final class PrefsProvider implements kotlin.jvm.functions.Function0 {

    // 0 selects "bravara_login_prefs"; any other value selects "bravara_notification_nav".
    public final int kind;

    // The SplashFragment whose context is used to access SharedPreferences.
    public final SplashFragment fragment;

    /**
     * The fragment is kept as given and its context is read only when invoke runs, not at
     * construction.
     */
    public PrefsProvider(SplashFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 falls to default, so unexpected values still return the
        // notification file.
        switch (kind) {
            case 0:
                Context ctx0 = fragment.requireContext();
                return ctx0.getSharedPreferences("bravara_login_prefs", Context.MODE_PRIVATE);
            default:
                Context ctx1 = fragment.requireContext();
                return ctx1.getSharedPreferences("bravara_notification_nav", Context.MODE_PRIVATE);
        }
    }
}
