package com.payu.ui.model.models

import androidx.fragment.app.Fragment

/**
 * A screen that CheckoutActivity is asked to show in its container.
 */
class FragmentRequest {
    /**
     * A request with no fragment is dropped by CheckoutActivity.
     */
    var fragment: Fragment? = null
    var addToBackStack: Boolean = false
    /**
     * This tag names both the fragment and its back stack entry.
     */
    var tag: String? = null
}
