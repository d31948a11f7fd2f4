/*
 * onCreate takes the activity-scoped CheckoutViewModel that the screens share and hands its loader
 * state to DefaultObserver. It carries out each replaceFragment request by swapping the
 * container's fragment under the request's tag.
 */
package com.payu.ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.R
import com.payu.ui.view.fragments.DefaultObserver
import com.payu.ui.view.fragments.OptionsFragment
import com.payu.ui.viewmodel.CheckoutViewModel

/**
 * The checkout's own activity: it starts with the payment modes and shows each screen that the
 * screens ask for in its container.
 */
class CheckoutActivity : AppCompatActivity() {
    var checkoutViewModel: CheckoutViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        val viewModel = ViewModelProvider(this)[CheckoutViewModel::class.java]
        checkoutViewModel = viewModel
        viewModel.showLoader.observe(this, DefaultObserver)
        // A request without a fragment is ignored; with addToBackStack, Back returns to the screen
        // it replaced.
        viewModel.replaceFragment.observe(this, Observer { request ->
            val fragment = request.fragment ?: return@Observer
            val transaction = supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment, request.tag)
            if (request.addToBackStack) transaction.addToBackStack(request.tag)
            transaction.commit()
        })
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // shown screen, and adding again would put a second OptionsFragment in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, OptionsFragment(), "OptionsFragment")
                .commit()
        }
    }
}
