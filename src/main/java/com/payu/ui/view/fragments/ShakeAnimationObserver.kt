/*
 * Shakes the CardDetailsFragment's verified text sideways when true is posted.
 */
package com.payu.ui.view.fragments

import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.lifecycle.Observer

internal class ShakeAnimationObserver(private val owner: CardDetailsFragment) : Observer<Boolean> {
    override fun onChanged(startAnimation: Boolean) {
        if (startAnimation) {
            val shake = TranslateAnimation(0F, 25F, 0F, 0F)
            shake.duration = 80
            // The text moves 25 pixels right and back in 80 ms legs; three repeats in REVERSE mode
            // give four legs, about 320 ms in all.
            shake.repeatCount = 3
            shake.repeatMode = Animation.REVERSE
            owner.verifiedText!!.startAnimation(shake)
        }
    }
}
