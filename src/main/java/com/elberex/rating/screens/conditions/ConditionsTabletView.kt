package com.elberex.rating.screens.conditions

import javax.inject.Inject

/**
 * The rules of a rating on tablets: shown over the current screen, which stays visible.
 */
class ConditionsTabletView @Inject constructor() : ConditionsView() {
    override fun isTransparent(): Boolean = true
}
