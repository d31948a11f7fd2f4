package com.payu.ui.view.fragments

import android.view.View
import android.view.animation.Animation

/**
 * Hides the name-on-card field once its fade-out ends, so another fade can start.
 */
class AnimationEndListener(private val fragment: AddCardFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        fragment.nameOnCardLayout?.visibility = View.GONE
        // Until this runs, [animating] stays set and no new fade starts.
        fragment.animating = false
    }
}
