/*
 * Feeds a two-level expandable list of header rows and material rows grouped by HeaderComponent.
 * setData replaces the stored map, hands it to the base adapter and asks for a full redraw.
 * getItemViewType and onCreateViewHolder then pick the holder kind for each position, and
 * onBindViewHolder marks header holders expandable before the base binding runs. Material taps
 * reach the clickListener through MaterialHolderDs.
 */
package com.elberex.core.screens.material_list

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HeaderComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MaterialsAdapter(
    private val clickListener: MaterialClickListener
) : ExpandableListAdapter<Presenter<*, *, *, *>, HeaderComponent, ComponentData>(emptyPresenter) {

    private val mData: MutableMap<HeaderComponent, List<ComponentData>> = mutableMapOf()

    init {
        setMinimalVisibleItems(Int.MAX_VALUE)
    }

    override fun getItemViewType(position: Int): Int {
        // Anything that is not a ComponentData, headers included, gets the header type.
        return if (getItem(position) is ComponentData) {
            TYPE_MATERIAL
        } else {
            TYPE_HEADER
        }
    }



    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        return if (type == TYPE_MATERIAL) {
            MaterialHolderDs(inflateView(parent, R_2.layout.material_holder_grid_ds), clickListener, presenter)
        } else {
            LevelHolder(inflateView(parent, R_2.layout.item_header_training), presenter)
        }
    }

    override fun canExpand(position: Int): Boolean {
        return true
    }


    override fun onBindViewHolder(holder: ExpandableViewHolder<Presenter<*, *, *, *>>, position: Int, payloads: MutableList<Any>) {

        // Only header holders get the expand flag, and it is set before super binds the row; since
        // canExpand returns true for every position, each header is told it can expand.
        if (holder is LevelHolder) {
            holder.canExpand(canExpand(position))


        }
        super.onBindViewHolder(holder, position, payloads)

    }

    fun setData(data: Map<HeaderComponent, List<ComponentData>>) {
        // Clearing first keeps headers from an earlier call out of the new data, and the same map
        // instance is passed to set on every call.
        mData.clear()
        mData.putAll(data)
        set(mData)
        notifyDataSetChanged()
    }

    companion object {

        private const val TYPE_MATERIAL = 3
        const val TYPE_HEADER = 2

    }
}
