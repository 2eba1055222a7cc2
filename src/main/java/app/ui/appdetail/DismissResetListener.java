/*
 * Clears the fragment's isLoadingMore flag whenever the dialog is dismissed, so
 * DetailLoadCoroutine may start another load afterwards.
 */
package app.ui.appdetail;

import android.content.DialogInterface;

import com.bravara.app.ui.appdetail.AppDetailFragment;

public final class DismissResetListener implements DialogInterface.OnDismissListener {

    public final AppDetailFragment fragment;

    public DismissResetListener(AppDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        fragment.isLoadingMore = false;
    }
}
