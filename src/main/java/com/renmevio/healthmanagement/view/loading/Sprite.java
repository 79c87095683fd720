/*
 * Drives its frames with a ValueAnimator that runs from 0 to 1 linearly, repeats without end,
 * stores each value in progress and invalidates. draw() then hands that value to the subclass.
 * Alpha and colour filter go to the shared paint that subclasses draw with.
 */
package com.renmevio.healthmanagement.view.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Base of the loading spinners: a drawable that repeats one animation cycle and redraws each
 * frame with the cycle's progress (0..1).
 */
public abstract class Sprite extends Drawable implements Animatable {
    /**
     * One cycle lasts 1.2 seconds.
     */
    private static final long DURATION = 1200;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    /** Draws one frame at the given progress of the cycle. */
    protected abstract void drawFrame(Canvas canvas, float progress);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, progress);
    }

    @Override
    public void start() {
        // A second start() while running keeps the current animator instead of stacking another
        // one.
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        // Dropping the animator makes isRunning() false, so start() can build a fresh one.
        // progress keeps its last value, so a draw after stop() shows the last frame.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
