/*
 * Supports the map screen: turns a place's map layer into a localized label and animates the
 * marker information panel in and out. showMarkerInformation fills the panel with a place, then
 * slides it up by its own height while fading it in; slideOutAndHide does the reverse and sets the
 * view GONE at the end. Both runs last 300 ms and use the shared interpolator from
 * InterpolatorProvider.
 */
package app.imageloader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.ui.LayoutMarkerInformation;

public final class MapPlaceUtils {
    public static String getLayerLabel(Context context, APIPlace place) {
        // Stays empty for a null layer or any layer other than OUTDOOR, FIRSTFLOOR and
        // GARDENLEVEL, so callers can display the result as it is.
        String layer = "";
        APIMapLayer mapLayer = place.mapLayer();
        if (mapLayer != null) {
            if (mapLayer == APIMapLayer.OUTDOOR) {
                layer = context.getResources().getString(R.string.path_place_outside);
            } else if (mapLayer == APIMapLayer.FIRSTFLOOR) {
                layer = context.getResources().getString(R.string.path_place_first_floor);
            } else if (mapLayer == APIMapLayer.GARDENLEVEL) {
                layer = context.getResources().getString(R.string.path_place_garden);
            }
        }

        return layer;
    }

    public static void slideOutAndHide(final View view) {
        if (view.getVisibility() != View.GONE) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
            transparencyAnimator.setInterpolator(InterpolatorProvider.getInterpolator());
            // Moves down by the view's current height, so a 200 px panel ends 200 px below its
            // place; before the first layout the height is 0 and the view only fades.
            ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0F, (float) view.getHeight()});
            translateAnimation.setInterpolator(InterpolatorProvider.getInterpolator());
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    // GONE frees the layout space; translationY stays at the height, and
                    // showMarkerInformation starts from that same height, so the panel rises from
                    // where it left.
                    view.setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.setDuration(300L);
            animatorSet.play(transparencyAnimator).with(translateAnimation);
            animatorSet.start();
        }
    }

    /**
     * There is no visibility check, so a panel already shown is faded and slid in again from the
     * bottom.
     */
    public static void showMarkerInformation(final LayoutMarkerInformation markerInformation, APIPlace data) {
        markerInformation.setData(data);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator transparencyAnimator = ObjectAnimator.ofFloat(markerInformation, "alpha", new float[]{0.0F, 1.0F});
        transparencyAnimator.setInterpolator(InterpolatorProvider.getInterpolator());
        // Starts one panel height lower and rises to 0; before the first layout the height is 0,
        // which gives a fade only.
        ObjectAnimator translateAnimation = ObjectAnimator.ofFloat(markerInformation, "translationY", new float[]{(float) markerInformation.getHeight(), 0.0F});
        translateAnimation.setInterpolator(InterpolatorProvider.getInterpolator());
        // Visibility must be on before start, or the alpha and translation changes would not be
        // drawn.
        markerInformation.setVisibility(View.VISIBLE);
        animatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // Setting VISIBLE again at the end keeps the panel shown even if something hid it
                // during the run.
                markerInformation.setVisibility(View.VISIBLE);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(300L);
        animatorSet.play(transparencyAnimator).with(translateAnimation);
        animatorSet.start();
    }
}
