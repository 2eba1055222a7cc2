/*
 * Focus listener that scales a view up when it gains focus and back to normal size when it loses
 * focus, with the factor and duration picked by mode.
 */
package app.home.list;

import android.view.View;

import anim.AnimationUtil;

public final class ScaleFocusListener implements View.OnFocusChangeListener {
    // Selects which focus animation is played
    public final int mode;

    public ScaleFocusListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always targets 1, using the same duration as the grow step, so a view
        // returns to full size in every mode.
        float scale;
        switch (this.mode) {
            // Modes 0 and 1 both grow to 1.02 over 150 ms.
            case 0:
                scale = hasFocus ? 1.02f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            case 1:
                scale = hasFocus ? 1.02f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            // Modes 2 and 3 grow further, to 1.08, and take 200 ms.
            case 2:
                scale = hasFocus ? 1.08f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 200L);
                break;
            case 3:
                scale = hasFocus ? 1.08f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 200L);
                break;
            // Modes 4 to 7 and any other value grow to 1.15 over 150 ms.
            case 4:
                scale = hasFocus ? 1.15f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            case 5:
                scale = hasFocus ? 1.15f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            case 6:
                scale = hasFocus ? 1.15f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            case 7:
                scale = hasFocus ? 1.15f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
            default:
                scale = hasFocus ? 1.15f : 1f;
                AnimationUtil.animateScale(v, scale, scale, 150L);
                break;
        }
    }
}
