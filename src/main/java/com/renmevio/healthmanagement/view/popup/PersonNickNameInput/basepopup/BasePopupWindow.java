/*
 * Hosts a view built by the subclass in a focusable full-screen PopupWindow over an Activity's
 * decor view. The constructor asks the subclass for its views, so those overrides run before the
 * subclass's own constructor body and cannot rely on its fields. showPopupWindow wires the dismiss
 * view, plays the show Animation or else the show Animator, and can open the keyboard on the input
 * view. dismiss hides the keyboard and closes the window only after the exit Animator ends, with
 * mDismissing blocking repeat calls in the meantime.
 */
package com.renmevio.healthmanagement.view.popup.PersonNickNameInput.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Full-screen popup over an Activity. The subclass supplies the view, the part that animates, the
 * animations and the input field; a tap on the dismiss view closes it (with the exit animation).
 */
public abstract class BasePopupWindow {

    private final Activity mContext;
    private final View mPopupView;
    private final View mAnimaView;
    private final PopupWindow mPopupWindow;
    private boolean mAutoShowInputMethod;
    /**
     * True only while the exit animator runs.
     */
    private boolean mDismissing;

    public BasePopupWindow(Activity context) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mAnimaView = initAnimaView();
        // The focusable flag lets the popup take key input, so its EditText can receive typing.
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resize mode shrinks the popup's layout when the keyboard opens instead of covering its
        // lower part.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mAnimaView != null) {
            // Taps on the panel stay there and do not reach the dismiss view behind it.
            mAnimaView.setClickable(true);
        }
    }

    /**
     * May return null; showPopupWindow then falls back to initShowAnimator().
     */
    protected abstract Animation initShowAnimation();

    public abstract Animator initShowAnimator();

    public abstract EditText getInputView();

    public abstract View getClickToDismissView();

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    /**
     * Null closes the window at once, with no animation.
     */
    public abstract Animator initExitAnimator();

    public Context getContext() {
        return mContext;
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    /**
     * When true, showing the popup focuses the input view and opens the keyboard.
     */
    public void setAutoShowInputMethod(boolean autoShow) {
        mAutoShowInputMethod = autoShow;
    }

    /**
     * The animated view rises 250 px while fading in from 0.4 alpha.
     */
    public Animator getDefaultSlideFromBottomAnimationSet() {
        // Empty when there is no animated view, so starting it does nothing.
        AnimatorSet set = new AnimatorSet();
        if (mAnimaView != null) {
            set.playTogether(
                    ObjectAnimator.ofFloat(mAnimaView, "translationY", 250, 0).setDuration(400),
                    ObjectAnimator.ofFloat(mAnimaView, "alpha", 0.4f, 1).setDuration(375));
        }
        return set;
    }

    public void showPopupWindow() {
        // Cleared on each show so that a later dismiss is not ignored.
        mDismissing = false;
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        if (mAnimaView != null) {
            // An exit animation may have left the view moved or faded, so it is restored before
            // the show animation runs.
            mAnimaView.setTranslationY(0);
            mAnimaView.setAlpha(1);
            Animation animation = initShowAnimation();
            Animator animator = initShowAnimator();
            // A view Animation takes precedence; the Animator is started only when
            // initShowAnimation returns null.
            if (animation != null) {
                mAnimaView.startAnimation(animation);
            } else if (animator != null) {
                animator.start();
            }
        }
        final EditText input = getInputView();
        if (mAutoShowInputMethod && input != null) {
            input.requestFocus();
            // Puts the cursor after the existing text.
            input.setSelection(input.length());
            // The keyboard request waits 200 ms, after the window has been shown and focus
            // requested.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        }
    }

    /**
     * Runs the exit animation, then closes the window.
     */
    public void dismiss() {
        // Repeated taps during the exit animation, and calls while not shown, return here.
        if (!mPopupWindow.isShowing() || mDismissing) {
            return;
        }
        EditText input = getInputView();
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        Animator exit = initExitAnimator();
        if (exit == null) {
            mPopupWindow.dismiss();
            return;
        }
        // Set only when an animation will run; the listener clears it and closes the window when
        // the animation ends.
        mDismissing = true;
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDismissing = false;
                mPopupWindow.dismiss();
            }
        });
        exit.start();
    }
}
