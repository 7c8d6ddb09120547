package com.elberex.core.view.adapters

/**
 * An adapter whose rows can be removed by a gesture: told which row to delete.
 */
interface OnDeleteItemHolder {
    fun onDeleteItem(position: Int)
}
