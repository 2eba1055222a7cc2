/*
 * Single class serving three callback roles: it logs the outcome of a notification-permission
 * request, supplies a no-op Coil event listener for image requests, and pushes the top inset
 * height into view padding. Only the insets callback reads mode; the other two behave the same for
 * every instance. Each insets branch sets padding rather than adding to it, so repeated inset
 * dispatches do not accumulate. Every branch returns the insets unconsumed, so they keep
 * propagating.
 */
package app.background;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import coil.EventListener;
import coil.request.ImageRequest;

public final class ModeDispatcher implements ActivityResultCallback, OnApplyWindowInsetsListener, EventListener.Factory {
    /**
     * Chooses the insets branch: 4 pads the view itself, and every other value pads the view's
     * first child.
     */
    public final int mode;

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object result) {
        // Unboxing assumes the result is a non-null Boolean; any other value throws.
        boolean granted = ((Boolean) result).booleanValue();
        if (!granted) {
            Log.w("MainActivity", "Notification permission denied");
        } else {
            Log.d("MainActivity", "Notification permission granted");
        }
    }

    @Override // coil.EventListener.Factory
    public final EventListener create(ImageRequest imageRequest) {
        // Delegates to the library's NONE factory, so image loads report their events to no
        // listener.
        return EventListener.Factory.NONE.create(imageRequest);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        switch (this.mode) {
            case 2:
                // Only the top edge of these insets is used; the child's left, right and bottom
                // padding stay as they are.
                Insets insets = insetsCompat.getInsets(519);
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    // A view with no children, or whose first child is not a ViewGroup, is left
                    // untouched.
                    if (viewGroup.getChildCount() == 0) return insetsCompat;
                    View childAt = viewGroup.getChildAt(0);
                    if (childAt instanceof ViewGroup) {
                        ViewGroup viewGroup2 = (ViewGroup) childAt;
                        // Example: a top inset of 48 px with child padding (16, 0, 16, 8) gives
                        // (16, 48, 16, 8).
                        viewGroup2.setPadding(viewGroup2.getPaddingLeft(), insets.top, viewGroup2.getPaddingRight(), viewGroup2.getPaddingBottom());
                        return insetsCompat;
                    }
                }
                return insetsCompat;
            case 3:
                Insets insets2 = insetsCompat.getInsets(519);
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup3 = (ViewGroup) view;
                    if (viewGroup3.getChildCount() == 0) return insetsCompat;
                    View childAt2 = viewGroup3.getChildAt(0);
                    if (childAt2 instanceof ViewGroup) {
                        ViewGroup viewGroup4 = (ViewGroup) childAt2;
                        viewGroup4.setPadding(viewGroup4.getPaddingLeft(), insets2.top, viewGroup4.getPaddingRight(), viewGroup4.getPaddingBottom());
                        return insetsCompat;
                    }
                }
                return insetsCompat;
            case 4:
                // Unlike the other branches, this overwrites all four sides of the view itself.
                // With a top inset of 48 px, any earlier padding becomes (0, 48, 0, 0).
                view.setPadding(0, insetsCompat.getInsets(519).top, 0, 0);
                return insetsCompat;
            case 5:
                Insets insets3 = insetsCompat.getInsets(519);
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup5 = (ViewGroup) view;
                    // <= 0 behaves the same as == 0 in the other branches, because a child count
                    // is never negative.
                    if (viewGroup5.getChildCount() <= 0) return insetsCompat;
                    View childAt3 = viewGroup5.getChildAt(0);
                    if (childAt3 instanceof ViewGroup) {
                        ViewGroup viewGroup6 = (ViewGroup) childAt3;
                        viewGroup6.setPadding(viewGroup6.getPaddingLeft(), insets3.top, viewGroup6.getPaddingRight(), viewGroup6.getPaddingBottom());
                        return insetsCompat;
                    }
                }
                return insetsCompat;
            default:
                Insets insets4 = insetsCompat.getInsets(519);
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup7 = (ViewGroup) view;
                    if (viewGroup7.getChildCount() == 0) return insetsCompat;
                    View childAt4 = viewGroup7.getChildAt(0);
                    if (childAt4 instanceof ViewGroup) {
                        ViewGroup viewGroup8 = (ViewGroup) childAt4;
                        viewGroup8.setPadding(viewGroup8.getPaddingLeft(), insets4.top, viewGroup8.getPaddingRight(), viewGroup8.getPaddingBottom());
                        return insetsCompat;
                    }
                }
                return insetsCompat;
        }
    }

    public ModeDispatcher(int mode) {
        this.mode = mode;
    }
}
