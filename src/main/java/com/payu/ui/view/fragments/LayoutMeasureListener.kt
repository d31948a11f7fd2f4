/*
 * Global layout callback for OptionsFragment that decides the saved list height and hands it to
 * the view model. A positive height cached in UiUtils wins; otherwise the saved cards layout's
 * measured height is used. It then starts SavedCardsObserver on heightMeasured, which caches the
 * height and removes this listener.
 */
package com.payu.ui.view.fragments

import android.view.ViewTreeObserver
import com.payu.ui.model.utils.UiUtils

internal class LayoutMeasureListener(private val owner: OptionsFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Skips the pass once the fragment has no context.
        if (owner.context == null) return

        // Stored so that SavedCardsObserver can remove this listener from the layout's tree
        // observer.
        owner.layoutListener = this

        if (owner.showSavedOptions) { // set options height
            val height = UiUtils.optionsHeight
            if (height > 0) {
                if (owner.viewModel != null) owner.viewModel!!.setListHeight(height)
            } else {
                if (owner.viewModel != null) owner.viewModel!!.setListHeight(owner.savedCardsLayout!!.measuredHeight)
            }
        } else { // set cards height
            val height = UiUtils.cardsHeight
            if (height > 0) {
                if (owner.viewModel != null) owner.viewModel!!.setListHeight(height)
            } else {
                // The cards height is measured once and kept on the fragment, so later passes
                // reuse the first value, while saved options are measured again on every pass.
                if (owner.measuredHeight == 0) owner.measuredHeight = owner.savedCardsLayout!!.measuredHeight
                if (owner.viewModel != null) owner.viewModel!!.setListHeight(owner.measuredHeight)
            }
        }

        // start viewModel observers
        if (owner.viewModel != null) owner.viewModel!!.heightMeasured?.observe(owner, SavedCardsObserver(owner))
    }
}
