package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.R

/**
 * Names the wallet in the header and in the footer.
 */
class WalletFooterObserver(private val fragment: CardDetailsFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // A null name leaves both the header and the footer as they were.
        val name = value?.toString() ?: return
        fragment.walletName?.text = name
        fragment.footerWalletName?.text = fragment.getString(R.string.payu_wallet_footer, name)
    }
}
