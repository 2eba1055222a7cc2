/*
 * Moves focus with the pointer: a view takes focus when a hover enters it and drops focus when the
 * hover leaves.
 */
package app.ui.appdetail;

import android.view.MotionEvent;
import android.view.View;

public final class FocusHoverListener implements View.OnHoverListener {

    public FocusHoverListener() {
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.requestFocus();
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.clearFocus();
                return true;
        }
        // Other hover actions, such as moves, return false and are not consumed.
        return false;
    }
}
