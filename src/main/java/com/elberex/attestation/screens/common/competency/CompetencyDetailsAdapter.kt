/*
 * Shows one row per competency result and relays row taps to an optional callback. The owner
 * passes a new list to setItems, which replaces the whole backing list; rows are then created and
 * bound through onCreateViewHolder and getItem.
 */
package com.elberex.attestation.screens.common.competency

import android.view.ViewGroup
import com.elberex.attestation.R_2
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.types.base.presenter.Presenter

internal class CompetencyDetailsAdapter(
        presenter: Presenter<*, *, *, *>,
        private val itemClickListener: (() -> Unit)? = null
) : ListAdapter<Presenter<*, *, *, *>, CompetencyResultItem, CompetencyResultViewHolder>(presenter) {

    private val items = arrayListOf<CompetencyResultItem>()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): CompetencyResultViewHolder {
        val view = inflateView(parent, R_2.layout.item_competency_result)
        // The same no-argument callback is attached to every row, so a tap does not tell which
        // item was pressed. When no callback is given, rows are not clickable.
        itemClickListener?.let { listener ->
            view.setOnClickListener { listener.invoke() }
        }
        return CompetencyResultViewHolder(view, presenter)
    }

    override fun getItem(position: Int): CompetencyResultItem = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Clears and refills the list, so an empty input empties the screen. notifyDataSetChanged then
     * rebinds every row rather than only the changed ones.
     */
    override fun setItems(best: List<CompetencyResultItem>) {
        items.clear()
        items.addAll(best)
        notifyDataSetChanged()
    }

}
