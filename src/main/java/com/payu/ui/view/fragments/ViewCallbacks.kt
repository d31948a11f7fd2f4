package com.payu.ui.view.fragments

/**
 * What an input formatter asks of its screen once it has reformatted a field.
 */
interface ViewCallbacks {
    /**
     * Setting new text on a field moves its cursor; this puts it back at the end.
     */
    fun moveCursorToEnd()
}
