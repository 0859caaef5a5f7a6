/*
 * Hands out one shared easing curve for the app's animations: FastOutSlowIn on API 21 and later,
 * AccelerateDecelerate below that, as decided by SdkVersion. Each interpolator is created on its
 * first request and reused after that.
 */
package app.imageloader;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public final class InterpolatorProvider {
    private static AccelerateDecelerateInterpolator accelerateDecelerateInterpolator;
    private static FastOutSlowInInterpolator fastOutSlowInInterpolator;

    public static AccelerateDecelerateInterpolator getAccelerateDecelerateInterpolator() {
        // The null check is not synchronized, so two threads racing here could each build an
        // instance, and only one of them would be kept.
        if (accelerateDecelerateInterpolator == null) {
            accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        }

        return accelerateDecelerateInterpolator;
    }

    public static Interpolator getInterpolator() {
        return SdkVersion.isLollipopOrLater() ? getFastOutSlowInInterpolator() : getAccelerateDecelerateInterpolator();
    }

    public static FastOutSlowInInterpolator getFastOutSlowInInterpolator() {
        if (fastOutSlowInInterpolator == null) {
            fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        }

        return fastOutSlowInInterpolator;
    }
}
