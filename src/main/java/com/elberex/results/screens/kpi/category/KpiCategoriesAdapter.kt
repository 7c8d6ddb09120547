/*
 * Picks a row layout for each KPI category list item from the type string stored in its data, and
 * creates the matching view holder with the shared click listener.
 */
package com.elberex.results.screens.kpi.category

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.results.R_2
import com.elberex.results.screens.kpi.category.holders.KpiCategoryHolder
import com.elberex.results.screens.kpi.category.holders.KpiCategoryTitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class KpiCategoriesAdapter(private val listener: OnComponentClickListener) : ComponentAdapter(){

    /**
     * Only TypeHeader gets the title layout. Every other view type gets the category layout,
     * including TypeKpi and whatever the base adapter returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when (type) {
            TypeHeader -> KpiCategoryTitleHolder(inflateView(parent, R_2.layout.item_kpi_category_title_layout), listener)
            else -> KpiCategoryHolder(inflateView(parent, R_2.layout.item_kpi_category_holder), listener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A missing or differently typed TypeStringComponent gives null here, which falls through
        // to the base adapter's view type.
        val type = getItem(position).data[TypeStringComponent::class.java] as? TypeStringComponent
        return when ( type?.type ) {
            "header" -> TypeHeader
            "kpi" -> TypeKpi
            else -> super.getItemViewType(position)
        }
    }

    companion object {
        const val TypeHeader = 0
        const val TypeKpi = 1
    }
}
