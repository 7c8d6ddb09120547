/*
 * Feeds a flat list of KeyValue rows to a RecyclerView, drawing each one with a FormHolder
 * inflated from item_form. Assigning items replaces the whole list and redraws every row.
 */
package com.elberex.profile.screens.info.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.api.KeyValue
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.screens.android.screen.list.ListAdapter

class FormsAdapter(presenter: InfoPresenter) : ListAdapter<InfoPresenter, KeyValue, FormHolder>(presenter) {
    var items: List<KeyValue> = listOf()
        @JvmName("getFormItems") get
        @JvmName("setFormItems") set(value) {
            // notifyDataSetChanged does no diffing, so any assignment rebinds all visible rows,
            // even when the same list is assigned again.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    /**
     * A position outside the list throws from the indexing and never returns null, even though the
     * return type is nullable.
     */
    override fun getItem(position: Int): KeyValue? = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: InfoPresenter): FormHolder {
        return FormHolder(view = inflateView(parent, R_2.layout.item_form), presenter = presenter)
    }
}
