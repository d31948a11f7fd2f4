package com.payu.ui.view.fragments

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Set on the card form's scroll view while a tooltip overlay shows: it takes every touch that
 * reaches the scroll view, so the form does not scroll under the tooltip.
 */
object NestedScrollTouchListener : View.OnTouchListener {
    /**
     * Returning true consumes every event, so the scroll view never scrolls; no click is
     * performed, hence the lint suppression.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}

/**
 * The same for the activity's scroll view.
 */
object ActivityScrollTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
