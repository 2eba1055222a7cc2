package app.ui.appdetail;

import android.view.View;

/**
 * Every kind takes the same action, calling dismiss() on the target dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final FullscreenImageDialog target;

    public final int kind;

    /**
     * Any int kind is accepted; there is no range check.
     */
    public DismissClickListener(FullscreenImageDialog target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Both branches call dismiss(), so the kind never changes the outcome.
        switch (kind) {
            case 0:
                target.dismiss();
                break;
            default:
                target.dismiss();
        }
    }
}
