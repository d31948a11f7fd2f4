package com.payu.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.view.fragments.AddCardFragment

/**
 * Groups the digits of a field with a separator after every (groupSize - 1) digits, for example
 * "4111111111111111" to "4111 1111 1111 1111" (5, ' ') or "1226" to "12/26" (3, '/'); '\u0000'
 * leaves the text as typed. The text is then reported with the field's id: through the field
 * itself for a MonitoringEditText, to the owner for any other field.
 */
class CardInputFormatter(
    private val editText: EditText,
    private val groupSize: Int,
    private val separator: Char,
    private val owner: AddCardFragment
) : TextWatcher {
    /**
     * replace() below fires this watcher again; the flag makes that nested call return at once, so
     * nothing is reported twice.
     */
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        if (separator != '\u0000') {
            // Non-digits are dropped before grouping. groupSize must be at least 2, since
            // chunked(0) throws.
            val formatted = s.filter { it.isDigit() }.chunked(groupSize - 1).joinToString(separator.toString())
            if (formatted != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
                // The cursor goes to the end after a rewrite, because replacing the whole text
                // would leave it elsewhere.
                if (editText is MonitoringEditText) owner.moveCursorToEnd() else editText.setSelection(s.length)
            }
        }
        // Reported even when the text needed no change.
        if (editText is MonitoringEditText) editText.monitor(s.toString())
        else owner.onMonitoredInput(s.toString(), editText.id)
    }
}
