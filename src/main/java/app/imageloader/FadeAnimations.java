/*
 * Hides or reveals views with a combined fade and shrink or grow. fadeOut runs alpha and both
 * scale axes from 1 to 0 together over 300 ms and sets the view GONE when done; fadeIn runs them
 * from 0 to 1 after making the view visible. The two-view variants apply the single-view method to
 * each view in turn, and every animation takes its easing from InterpolatorProvider.
 */
package app.imageloader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class FadeAnimations {
    /**
     * The one listener is attached to both animations, so it can receive two end callbacks, or one
     * or none if a view is already GONE.
     */
    public static void fadeOutBoth(final View sourceView, final View destinationView, Animator.AnimatorListener listener) {
        fadeOut(sourceView, listener);
        fadeOut(destinationView, listener);
    }

    public static void fadeOut(final View view, Animator.AnimatorListener listener) {
        // A GONE view is left as it is, and the listener is never called for it.
        if (view.getVisibility() != View.GONE) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Each animator starts from full alpha and scale, so a view caught mid-fade jumps back
            // to fully shown before fading.
            ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
            transparencyAnimator.setInterpolator(InterpolatorProvider.getInterpolator());
            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 0.0F});
            scaleAnimatorX.setInterpolator(InterpolatorProvider.getInterpolator());
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 0.0F});
            scaleAnimatorY.setInterpolator(InterpolatorProvider.getInterpolator());
            // Listeners run in the order added, so the caller's onAnimationEnd runs before the
            // view is set GONE.
            animatorSet.addListener(listener);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    // The view keeps its layout space while it shrinks and only leaves the layout
                    // once the animation ends.
                    view.setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.setDuration(300L);
            animatorSet.playTogether(transparencyAnimator, scaleAnimatorX, scaleAnimatorY);
            animatorSet.start();
        }
    }

    /**
     * No listener is taken here, and fadeIn skips a null view, unlike fadeOut, which reads the
     * visibility of whatever view it gets.
     */
    public static void fadeInBoth(final View sourceView, final View destinationView) {
        fadeIn(sourceView);
        fadeIn(destinationView);
    }

    public static void fadeIn(final View view) {
        // A null or already visible view is skipped. Visibility is set
        // before start so the growth from zero can be seen.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
            transparencyAnimator.setInterpolator(InterpolatorProvider.getInterpolator());
            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0F, 1.0F});
            scaleAnimatorX.setInterpolator(InterpolatorProvider.getInterpolator());
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0F, 1.0F});
            scaleAnimatorY.setInterpolator(InterpolatorProvider.getInterpolator());
            view.setVisibility(View.VISIBLE);
            animatorSet.setDuration(300L);
            animatorSet.playTogether(transparencyAnimator, scaleAnimatorX, scaleAnimatorY);
            animatorSet.start();
        }
    }
}
