/*
 * Turns component items into discover card rows. Each row inflates the card layout into a
 * DiscoverComponentHolder that shares one click listener. Row ids come from each item's
 * IdComponent, so rows keep their identity when the list changes.
 */
package com.elberex.discover.screens.list

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.inflate
import com.elberex.discover.R_2
import com.elberex.screens.types.base.presenter.Presenter

class DiscoverComponentAdapter(
    private val listener: OnComponentClickListener
) : ComponentAdapter() {

    init {
        // This runs in the constructor so stable ids are on before any observer registers, which
        // RecyclerView requires.
        setHasStableIds(true)
    }

    // Stable ids come from the item's IdComponent, falling back to the default id
    override fun getItemId(position: Int) = (items[position].data[IdComponent::class.java] as? IdComponent)
        ?.id
        ?.toLong() ?: super.getItemId(position)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ) = DiscoverComponentHolder(parent.inflate(R_2.layout.item_discover_card), listener)

    override fun notifyItemChanged(item: ComponentData) {
        super.notifyItemChanged(item)
        // indexOf matches by equality. An item that is not in the list gives -1, and then no row
        // refresh is posted.
        val index = items.indexOf(item)
        if (index != -1) {
            notifyItemChanged(index)
        }
    }
}
