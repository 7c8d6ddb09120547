package com.elberex.core.utils

/**
 * Told to refresh the reward rows after one was changed (given or taken back).
 */
interface OnRewardClickListener {
    fun updateItem()
}
