/*
 * Waits for the end of the fade-out that runs when the group sheet collapses, then closes any open
 * marker panel on the given activity. It reads and resets the activity's selection index and its
 * parallel symbol and place lists, the same state the marker click listener uses; the other three
 * callbacks do nothing.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.animation.Animator
import android.view.View
import app.map.MapHelper
import app.imageloader.MapPlaceUtils

class MarkerAnimatorListener(private val activity: GroupDetailActivity) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
        // nothing
    }

    override fun onAnimationStart(animator: Animator) {
        // nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        val layout = activity.mLayoutPOIInformation!!
        // Acts only while the panel is showing; if the index is stale or the map is missing,
        // nothing is reset.
        if (layout.visibility == View.VISIBLE) {
            // The marker is deselected too, so a later tap selects it again.
            if (activity.mLastMarkerIndex >= 0) {
                val symbol = activity.mListSymbol.getOrNull(activity.mLastMarkerIndex)
                val place = activity.mListPlace.getOrNull(activity.mLastMarkerIndex)
                if (symbol != null && place != null) {
                    activity.mMapBoxMap?.also { mapBoxMap ->
                        MapHelper.updatePlaceAnnotation(activity, mapBoxMap, activity.pointAnnotationManager, symbol, place, false)
                        MapPlaceUtils.slideOutAndHide(activity.mLayoutPOIInformation!!)
                        activity.mLastMarkerIndex = -1
                    }
                }
            }
        }
    }

    override fun onAnimationCancel(animator: Animator) {
        // nothing
    }
}
