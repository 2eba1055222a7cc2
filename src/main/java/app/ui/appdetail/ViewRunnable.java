/*
 * Runnable whose effect on one view depends on kind. Kinds 0 and 1 clear focus and animate the
 * scale back to 1 over 150 ms. Kind 2 and any unmatched value show the soft keyboard for the view,
 * and kind 3 requests a new layout.
 */
package app.ui.appdetail;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewRunnable implements Runnable {

    public final int kind;

    public final View view;

    public ViewRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                view.clearFocus();
                view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                break;
            case 1:
                view.clearFocus();
                view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                break;
            case 2:
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // This passes flags 0, while the default case looks the service up by class and
                // passes SHOW_IMPLICIT.
                imm.showSoftInput(view, 0);
                break;
            case 3:
                view.requestLayout();
                break;
            default:
                InputMethodManager imm2 = (InputMethodManager) view.getContext().getSystemService(InputMethodManager.class);
                imm2.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
