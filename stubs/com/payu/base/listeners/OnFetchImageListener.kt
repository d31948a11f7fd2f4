// Stand-in for the gateway's base layer: hears a fetched logo.
package com.payu.base.listeners

import android.graphics.Bitmap

interface OnFetchImageListener {
    fun onImageGenerated(bitmap: Bitmap?)
}
