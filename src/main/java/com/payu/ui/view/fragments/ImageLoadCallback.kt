package com.payu.ui.view.fragments

import android.graphics.Bitmap
import com.payu.base.listeners.OnFetchImageListener

/**
 * Shows the fetched logo of the card's scheme beside the card number.
 */
class ImageLoadCallback(private val fragment: AddCardFragment) : OnFetchImageListener {
    override fun onImageGenerated(bitmap: Bitmap?) {
        // A null bitmap keeps the logo that was shown before.
        if (bitmap != null) fragment.issuerImage?.setImageBitmap(bitmap)
    }
}
