/*
 * Supplies an Animator.AnimatorListener whose four callbacks do nothing, for callers that must
 * pass a listener but need no reaction to animation events.
 */
package com.ixnevel.chateaudeversaille.activity.activities.tablet

import android.animation.Animator

class EmptyAnimatorListener : Animator.AnimatorListener {
    /**
     * {@inheritDoc}
     */
    override fun onAnimationStart(animation: Animator) {}

    /**
     * {@inheritDoc}
     */
    override fun onAnimationEnd(animation: Animator) {}

    /**
     * {@inheritDoc}
     */
    override fun onAnimationCancel(animation: Animator) {}

    /**
     * {@inheritDoc}
     */
    override fun onAnimationRepeat(animation: Animator) {}
}
