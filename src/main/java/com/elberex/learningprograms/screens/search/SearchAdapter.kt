/*
 * Builds the rows of a search result list with collapsible groups. Items that carry the
 * IsGroupComponent marker become SearchGroupHolder headers. Every other item becomes a clickable
 * material row, wrapped in WrapperExpandableHolder so the expandable base adapter can bind it. The
 * adapter passes itself to each group holder as its expand listener, and gives the same click
 * listener to both kinds of row.
 */
package com.elberex.learningprograms.screens.search

import android.view.ViewGroup
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.view.adapters.materials.MaterialItemComponentHolder
import com.elberex.learning_programs.R_2
import com.elberex.screens.types.base.presenter.Presenter

class SearchAdapter constructor(
    private val clickListener: OnComponentClickListener
) : ExpandableComponentAdapter() {

    /**
     * Fetched from the application assembly when the adapter is constructed, so the assembly must
     * already hold a ConfigurationManager at that point.
     */
    private val configurationManager: ConfigurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)

    init {
        setHasStableIds(true)
        // The configuration's minSectionCount is read once, here; later changes to the
        // configuration do not reach this adapter.
        minimalVisibleItems = configurationManager.configuration.minSectionCount
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {

        // Any view type other than GROUP, not only ITEM, falls through to the material row.
        return when (viewType) {
            GROUP -> SearchGroupHolder(
                view = inflateView(parent, R_2.layout.item_search_group_holder),
                componentClickListener = clickListener,
                expandClickListenerListener = this
            )
            else -> WrapperExpandableHolder(
                MaterialItemComponentHolder(
                    inflateView(parent, com.elberex.core.R_2.layout.item_material_clickable),
                    clickListener
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every visible item must be ComponentData, or this cast throws ClassCastException.
        val data: ComponentData = visibleItems[position] as ComponentData
        return if (data.contains(IsGroupComponent)) GROUP else ITEM
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder<Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
    }

    companion object {
        const val GROUP = 1
        const val ITEM = 2

        /**
         * SearchGroupHolder sends this action with the item whenever its expand button is pressed,
         * whether the group is opening or closing.
         */
        const val ACTION_SHOW_ALL_CLICK = "show_all"
    }
}
