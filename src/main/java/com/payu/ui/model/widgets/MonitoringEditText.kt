package com.payu.ui.model.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that hands its text, once formatted, to a monitor listener with its own id.
 * CardInputFormatter calls [monitor] for this field instead of reporting the text itself, so each
 * input reaches the listener once.
 */
class MonitoringEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    private var monitorListener: TextMonitorListener? = null

    fun setOnMonitorListener(listener: TextMonitorListener) {
        monitorListener = listener
    }

    fun monitor(text: String) {
        // The id is the view id, so the listener can tell several fields apart. Without a
        // listener, the text is dropped.
        monitorListener?.onMonitoredInput(text, id)
    }

    interface TextMonitorListener {
        fun onMonitoredInput(s: String, id: Int)
    }
}
