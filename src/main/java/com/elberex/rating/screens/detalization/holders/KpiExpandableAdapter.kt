/*
 * An expandable component adapter for KPI rows. Group items get a KpiGroupHolder whose toggle
 * expands or collapses its group, and other items get a KpiItemHolder that reports clicks to the
 * given listener. Stable ids come from each item's IdComponent.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.rating.R_2
import com.elberex.screens.types.base.presenter.Presenter

class KpiExpandableAdapter(maxVisibleElements: Int, val listener: OnComponentClickListener): ExpandableComponentAdapter() {
    companion object{
        const val ACTION_GROUP_CLICK = "see_all"
        const val ACTION_ITEM_CLICK = "kpi_item"
        const val TYPE_HEADER = 1
        const val TYPE_MATERIAL = 2
    }

    init {
        // The constructor value becomes minimalVisibleItems in the base adapter.
        minimalVisibleItems = maxVisibleElements
        // Stable ids depend on the getItemId override below returning the same id for the same
        // item.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        return when(type){
            TYPE_HEADER ->{
                KpiGroupHolder(
                    inflateView(parent, R_2.layout.item_expandable_group),
                    expandClickListener = { position, expand ->
                    if(expand){
                        collapseGroup(position)
                    } else{
                        expandGroup(position)
                    }
                })
            }
            TYPE_MATERIAL->{
                KpiItemHolder(
                    inflateView(parent, R_2.layout.item_kpi_holder),
                    listener
                )
            }
            else -> super.onCreateViewHolder(parent, type, presenter)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Items without an IsGroupComponent are materials; groups use the base view type. The cast
        // to ComponentData is unchecked and throws for any other item.
        return when((getItem(position) as ComponentData).data.get(IsGroupComponent::class.java) as? IsGroupComponent){
            null -> TYPE_MATERIAL
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position) as? ComponentData
        // The IdComponent id becomes a Long. Items that are not ComponentData, or that lack the
        // component, fall back to the base id.
        return item?.data?.get(IdComponent::class.java).let {
            when(it){
                is IdComponent -> it.id.toLong()
                else -> super.getItemId(position)
            }
        }
    }


}
