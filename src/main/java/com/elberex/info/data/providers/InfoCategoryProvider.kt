package com.elberex.info.data.providers

import com.elberex.info.data.local.InfoCategory
import javax.inject.Inject

/**
 * Reads categories from the device's knowledge base.
 */
class InfoCategoryProvider @Inject constructor(
    private val compoundProvider: InfoCompoundProvider
) {
    /** The interactive (HTML) catalog of this id; null when absent or not interactive. */
    fun getInteractive(id: Int): InfoCategory? =
        compoundProvider.getCategory(id)?.takeIf { it.html != null }
}
