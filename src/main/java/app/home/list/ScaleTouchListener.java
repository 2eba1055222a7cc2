/*
 * Touch listener that gives a view press feedback by scaling it on ACTION_DOWN and restoring it to
 * 1 on ACTION_UP or ACTION_CANCEL. The mode chooses the scale factor, the duration and whether a
 * click is fired. Modes 0 and 1 only animate, while modes 2 to 10 also call performClick on
 * release, and mode 6 drives the pressed state as well. For modes 0 to 10, onTouch returns false,
 * so the view's own touch handling still sees each event. Any other mode returns true without
 * animating.
 */
package app.home.list;

import android.view.MotionEvent;
import android.view.View;

import anim.AnimationUtil;

public final class ScaleTouchListener implements View.OnTouchListener {
    // Selects which press animation is played
    public final int mode;

    public ScaleTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // ACTION_MOVE never animates, so a view stays at its pressed scale while the finger moves,
        // even off the view, until UP or CANCEL arrives.
        switch (this.mode) {
            case 0:
                // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL animate. Moves and pointer events
                // fall through with no animation.
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        AnimationUtil.animateScale(v, 1f, 1f, 150L);
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.02f, 1.02f, 150L);
                }
                // Returning false leaves the event to the view, so its clicks and long presses
                // work as they would without this listener.
                return false;
            // Mode 1 behaves exactly like mode 0: 1.02 on press and 1 on release, both over 150
            // ms, and no click.
            case 1:
                int action2 = event.getAction();
                if (action2 != MotionEvent.ACTION_DOWN) {
                    if (action2 == MotionEvent.ACTION_UP || action2 == MotionEvent.ACTION_CANCEL) {
                        AnimationUtil.animateScale(v, 1f, 1f, 150L);
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.02f, 1.02f, 150L);
                }
                return false;
            // From mode 2 on, UP restores the scale and clicks. False is still returned, so a
            // clickable view clicks through its own handling; performClick is called here only for
            // a view that does not, so a tap clicks once.
            case 2:
                // Mode 2 shrinks to 0.95 and uses 100 ms for press, release and cancel alike.
                int action3 = event.getAction();
                if (action3 != MotionEvent.ACTION_DOWN) {
                    if (action3 != MotionEvent.ACTION_UP) {
                        if (action3 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 100L);
                        }
                    } else {
                        // On UP the scale is reset through the view's own animator. CANCEL uses
                        // AnimationUtil instead and never clicks, so an aborted gesture only
                        // restores the size.
                        v.animate().scaleX(1f).scaleY(1f).setDuration(100L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 0.95f, 0.95f, 100L);
                }
                return false;
            // Mode 3 also shrinks to 0.95 in 100 ms but returns over 150 ms. For a tap on a view
            // that is not clickable, DOWN shrinks it, and UP scales it back and calls performClick
            // once.
            case 3:
                int action4 = event.getAction();
                if (action4 != MotionEvent.ACTION_DOWN) {
                    if (action4 != MotionEvent.ACTION_UP) {
                        if (action4 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 0.95f, 0.95f, 100L);
                }
                return false;
            // Modes 4, 5 and 7 to 10 share one pattern: grow to 1.15 on press and back to 1 on
            // release, each over 150 ms, with a click only for views that are not clickable.
            case 4:
                int action5 = event.getAction();
                if (action5 != MotionEvent.ACTION_DOWN) {
                    if (action5 != MotionEvent.ACTION_UP) {
                        if (action5 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            case 5:
                int action6 = event.getAction();
                if (action6 != MotionEvent.ACTION_DOWN) {
                    if (action6 != MotionEvent.ACTION_UP) {
                        if (action6 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            // Mode 6 also drives the pressed state by hand, so state-list drawables follow the
            // gesture. Both UP and CANCEL clear it before scaling back; with the view no longer
            // pressed, its own handling of UP does not click it a second time.
            case 6:
                // Mode 6 uses the view's animator for every step, growing to 1.15 and returning to
                // 1, each over 150 ms.
                int action7 = event.getAction();
                if (action7 != MotionEvent.ACTION_DOWN) {
                    if (action7 != MotionEvent.ACTION_UP) {
                        if (action7 == MotionEvent.ACTION_CANCEL) {
                            // CANCEL clears the pressed state without clicking, so a gesture taken
                            // over by a parent leaves the view unpressed at normal size.
                            v.setPressed(false);
                            v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        }
                    } else {
                        v.setPressed(false);
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        // Unlike the other clicking modes, this click is not guarded by
                        // isClickable, so every UP fires performClick.
                        v.performClick();
                    }
                } else {
                    v.setPressed(true);
                    v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150L).start();
                }
                return false;
            case 7:
                int action8 = event.getAction();
                if (action8 != MotionEvent.ACTION_DOWN) {
                    if (action8 != MotionEvent.ACTION_UP) {
                        if (action8 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            case 8:
                int action9 = event.getAction();
                if (action9 != MotionEvent.ACTION_DOWN) {
                    if (action9 != MotionEvent.ACTION_UP) {
                        if (action9 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            case 9:
                int action10 = event.getAction();
                if (action10 != MotionEvent.ACTION_DOWN) {
                    if (action10 != MotionEvent.ACTION_UP) {
                        if (action10 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            case 10:
                int action11 = event.getAction();
                if (action11 != MotionEvent.ACTION_DOWN) {
                    if (action11 != MotionEvent.ACTION_UP) {
                        if (action11 == MotionEvent.ACTION_CANCEL) {
                            AnimationUtil.animateScale(v, 1f, 1f, 150L);
                        }
                    } else {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150L).start();
                        if (!v.isClickable()) v.performClick();
                    }
                } else {
                    AnimationUtil.animateScale(v, 1.15f, 1.15f, 150L);
                }
                return false;
            // Any mode outside 0 to 10 consumes every event without animating, so the view's own
            // touch handling, including clicks, never receives it.
            default:
                return true;
        }
    }
}
