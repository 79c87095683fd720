package com.renmevio.healthmanagement.view.loading;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.Interpolator;

import com.renmevio.healthmanagement.view.loading.animation.interpolator.Ease;

/**
 * Five vertical bars that grow and shrink one after another, like a wave running across.
 */
public class Wave extends Sprite {
    private static final int BARS = 5;
    /** Part of the cycle by which each bar lags behind the one on its left. */
    private static final float DELAY = 0.1f;
    private static final float MIN_SCALE = 0.4f;

    private final Interpolator ease = Ease.inOut();

    @Override
    protected void drawFrame(Canvas canvas, float progress) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float step = bounds.width() / (float) BARS;
        float barWidth = step * 0.6f;
        for (int i = 0; i < BARS; i++) {
            float phase = (progress - i * DELAY + 1f) % 1f;
            float rise = phase < 0.5f ? phase * 2f : (1f - phase) * 2f;
            float scale = MIN_SCALE + (1f - MIN_SCALE) * ease.getInterpolation(rise);
            float half = bounds.height() * scale / 2f;
            float left = bounds.left + i * step + (step - barWidth) / 2f;
            canvas.drawRect(left, bounds.exactCenterY() - half, left + barWidth, bounds.exactCenterY() + half, paint);
        }
    }
}
