/*
 * Renders each tag as a card through TagComponentHolder, and every card shares the one click
 * listener given to the adapter. Stable ids come from IdComponent when a tag has one.
 */
package com.elberex.core.view.adapters.tags

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class TagsAdapter(val listener: OnComponentClickListener) : ComponentAdapter() {
    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The Int id is widened to Long. Tags without an IdComponent fall back to the base
        // adapter's id for that position.
        return (getItem(position).data[IdComponent::class.java] as? IdComponent)?.id?.toLong() ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val holder = inflateView(parent, R_2.layout.item_tag_card)
        return TagComponentHolder(holder, listener)
    }
}
