/*
 * Shows or hides a single progress dialog held in a UiUtils field, as the OptionsFragment's flag
 * asks.
 */
package com.payu.ui.view.fragments

import android.app.ProgressDialog
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.model.utils.UiUtils

internal class ProgressDialogObserver(private val owner: OptionsFragment) : Observer<Boolean> {
    override fun onChanged(showDialog: Boolean) {
        if (showDialog) {
            val context = owner.context ?: return

            // The dialog is built once, with a please-wait message and no cancel, and reused for
            // as long as the field holds it.
            if (UiUtils.progressDialog == null) {
                UiUtils.progressDialog = ProgressDialog(context)
                UiUtils.progressDialog!!.setMessage(context.getString(R.string.payu_please_wait))
                UiUtils.progressDialog!!.setCancelable(false)
                UiUtils.progressDialog!!.show()
            } else {
                UiUtils.progressDialog!!.show()
            }
        } else {
            // A dialog that exists but is not showing stays in the field.
            if (UiUtils.progressDialog != null && UiUtils.progressDialog!!.isShowing) {
                UiUtils.progressDialog!!.dismiss()
                // Clearing the field makes the next show build a new dialog against the context
                // that is current then.
                UiUtils.progressDialog = null
            }
        }
    }
}
