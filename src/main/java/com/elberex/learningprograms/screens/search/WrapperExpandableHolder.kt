package com.elberex.learningprograms.screens.search

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** Puts an ordinary row holder into the expandable search list: binding the row binds the holder. */
class WrapperExpandableHolder(
    private val holder: ComponentHolder
) : ExpandableViewHolder<Presenter<*, *, *, *>>(holder.itemView, null) {

    override fun refreshState(actualData: Any?) {
        (actualData as? ComponentData)?.let(holder::bind)
    }
}
