/*
 * Runs an endless up-and-down bounce on an indicator view and stops it by hiding the view. The
 * animator is kept in a static field, so each start should be matched by a stop before the next
 * start.
 */
package app.imageloader;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.R;

public final class IndicatorAnimator {
    /**
     * Holds only the latest animator; a second start replaces the reference, and the earlier
     * animator can no longer be stopped through this class.
     */
    private static ObjectAnimator animator;

    public static void startIndicatorAnimation(final View v) {
        // Starts a dimension-resource distance above the resting place and moves down to 0.
        animator = ObjectAnimator.ofFloat(v, "translationY", new float[]{(float) (-v.getResources().getDimensionPixelOffset(R.dimen.discover_translation_indicator)), 0.0F});
        animator.setInterpolator(InterpolatorProvider.getInterpolator());
        // The view bobs down and back every 300 ms, forever.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(300L);
        animator.start();
    }

    public static void stopIndicatorAnimation(final View v) {
        if (animator != null) {
            animator.end();
            animator.cancel();
            // The view is hidden but still takes its layout space, since INVISIBLE is used and not
            // GONE.
            v.setVisibility(View.INVISIBLE);
        }

    }
}
