package com.payu.ui.model.utils

/**
 * Accepts the colours that Color.parseColor reads from a hex string: #RRGGBB or #AARRGGBB.
 */
object HexColorValidator {
    /**
     * Anchored at both ends, so spaces, a missing '#' or 3-digit colours fail.
     */
    private val pattern = Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")

    /**
     * Checking first keeps Color.parseColor from throwing on bad input.
     */
    fun isValid(color: String): Boolean = pattern.matches(color)
}
