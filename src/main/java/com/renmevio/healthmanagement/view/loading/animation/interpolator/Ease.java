/*
 * Supplies an ease-in-out interpolator: a cubic Bézier curve that is slow at the start and end.
 */
package com.renmevio.healthmanagement.view.loading.animation.interpolator;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

public class Ease {
    public static Interpolator inOut() {
        return PathInterpolatorCompat.create(0.42f, 0, 0.58f, 1);
    }
}
