package com.elberex.core.view.results_widget

/**
 * The passed, failed and not yet checked counts of a kind of material.
 */
class Amount(
    val success: Int = 0,
    val failure: Int = 0,
    val pending: Int = 0
) {
    val total: Int
        get() = success + failure + pending
}
