/*
 * Implements every Animator.AnimatorListener callback as a no-op, for calls that require a
 * listener but need no reaction.
 */
package com.ixnevel.chateaudeversaille.activity.activities.phone

import android.animation.Animator

internal class EmptyAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
