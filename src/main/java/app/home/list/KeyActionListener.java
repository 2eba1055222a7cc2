package app.home.list;

import android.view.KeyEvent;
import android.view.View;

import settings.dialogs.LanguageSelectAction;

/**
 * Key listener whose mode fixes both the type target is cast to and which keys fire it.
 */
public final class KeyActionListener implements View.OnKeyListener {
    public final int mode;
    public final Object target;

    public KeyActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean fired;
        // A target of the wrong type for the mode throws ClassCastException on the first key
        // event.
        switch (this.mode) {
            case 0:
                CategoryAdapter categoryAdapter = (CategoryAdapter) this.target;
                // Fires only on ACTION_DOWN of DPAD_UP, so a held key repeats but the
                // matching UP does not fire twice. The event is consumed only when it fired.
                fired = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP;
                if (fired) {
                    categoryAdapter.keyListener.invoke();
                }
                return fired;
            case 1:
                FeaturedAppsAdapter featuredAppsAdapter = (FeaturedAppsAdapter) this.target;
                fired = event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP;
                if (fired) {
                    featuredAppsAdapter.onKeyEvent.invoke();
                }
                return fired;
            default:
                LanguageSelectAction languageSelectAction = (LanguageSelectAction) this.target;
                // The default mode reacts to DPAD_CENTER or ENTER. Any mode other than 0
                // or 1 lands here.
                fired = event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER);
                if (fired) {
                    languageSelectAction.invoke();
                }
                return fired;
        }
    }
}
