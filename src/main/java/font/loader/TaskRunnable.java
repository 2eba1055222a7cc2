package font.loader;

import viewcompat.ViewCompat;
import viewcompat.CoordinatorParams;
import animation.AnimatorTarget;
import behavior.AppBarBehaviorHolder;
import ui.base.ReplyMessage;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * A Runnable whose job depends on kind, with host, owner and payload holding different types for
 * each kind.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public Object host;
    public Object owner;
    public Object payload;

    public TaskRunnable() {
        this.kind = 0;
    }

    public TaskRunnable(AppBarBehaviorHolder appBarBehaviorHolder, CoordinatorLayout coordinatorLayout, View view) {
        this.kind = 2;
        this.host = appBarBehaviorHolder;
        this.owner = coordinatorLayout;
        this.payload = view;
    }

    public TaskRunnable(View view, CoordinatorParams bottomSlideParams, AnimatorTarget animTarget, ValueAnimator valueAnimator) {
        this.kind = 1;
        this.owner = view;
        this.payload = animTarget;
        this.host = valueAnimator;
    }

    @Override
    public final void run() {
        OverScroller scroller;
        Object obj;
        switch (this.kind) {
            case 0:
                // Any exception from call() is swallowed, so the callback then receives null
                // instead of a result.
                Object objectCall = null;
                try {
                    objectCall = ((ResultCallable) this.owner).call();
                    obj = objectCall;
                } catch (Exception e) {
                    obj = objectCall;
                }
                ((Handler) this.host).post(new ReplyMessage(5, (ResultCallback) this.payload, obj));
                return;
            case 1:
                // The start is dispatched before the animator starts, so listeners see it before
                // the first frame.
                ViewCompat.dispatchOnStart((View) this.owner, (AnimatorTarget) this.payload);
                ((ValueAnimator) this.host).start();
                return;
            default:
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.owner;
                AppBarBehaviorHolder appBarBehaviorHolder = (AppBarBehaviorHolder) this.host;
                View view = (View) this.payload;
                // Fling step. While the scroller still has an offset, the Y position is applied
                // and this runnable reposts for the next animation frame. Once the scroller is
                // done, the loop stops.
                if (view != null && (scroller = appBarBehaviorHolder.scroller) != null) {
                    if (scroller.computeScrollOffset()) {
                        appBarBehaviorHolder.setScrollOffset(coordinatorLayout, view, appBarBehaviorHolder.scroller.getCurrY());
                        view.postOnAnimation(this);
                        return;
                    }
                    // These casts assume the holder is a BaseBehavior and the view an
                    // AppBarLayout. Other types throw ClassCastException.
                    AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) appBarBehaviorHolder;
                    AppBarLayout appBarLayout = (AppBarLayout) view;
                    baseBehavior.G(coordinatorLayout, appBarLayout);
                    if (appBarLayout.l) {
                        appBarLayout.e(appBarLayout.f(AppBarLayout.BaseBehavior.D(coordinatorLayout)));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
