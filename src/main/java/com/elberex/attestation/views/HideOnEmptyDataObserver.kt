package com.elberex.attestation.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Hides [view] while [adapter] has no items and shows it again when it has some.
 */
class HideOnEmptyDataObserver(
    private val adapter: RecyclerView.Adapter<*>,
    private val view: View
) : RecyclerView.AdapterDataObserver() {

    private fun update() {
        view.visibility = if (adapter.itemCount == 0) View.GONE else View.VISIBLE
    }

    override fun onChanged() = update()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
}
