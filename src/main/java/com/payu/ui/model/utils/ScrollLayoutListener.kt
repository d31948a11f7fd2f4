package com.payu.ui.model.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * Keeps the tooltip overlay as tall as the card form on every layout. It stores itself in
 * [listenerRef] so its owner can remove it again.
 */
class ScrollLayoutListener(
    listenerRef: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener?>,
    private val group: ViewGroup,
    private val overlay: View?
) : ViewTreeObserver.OnGlobalLayoutListener {
    init {
        // Stored before the listener is added, so its owner can remove it later.
        listenerRef.element = this
    }

    override fun onGlobalLayout() {
        // Does nothing when there is no overlay or it has no layout params yet.
        val params = overlay?.layoutParams ?: return
        // Setting the layout params asks for another layout pass, which would call this method
        // again. Comparing the heights first stops that loop.
        if (params.height != group.height) {
            params.height = group.height
            overlay.layoutParams = params
        }
    }
}
