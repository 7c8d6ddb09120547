/*
 * Turns a list of KPI detail items into the flat row list of a paged RecyclerView. Each incoming
 * item becomes one row, followed by the items nested in its ListComponent. `dateGroups` is shared
 * state: `setItems` resets it, and later `addItems` pages use it to drop a group row whose
 * timestamp is already shown. Binding the last row asks the pagination to load more. The row's
 * type string picks the view type and therefore the holder.
 */
package com.elberex.results.screens.kpi.details.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.results.R_2
import com.elberex.results.screens.kpi.details.adapter.holders.KpiDetailsDateHolder
import com.elberex.results.screens.kpi.details.adapter.holders.KpiDetailsHeader
import com.elberex.results.screens.kpi.details.adapter.holders.KpiDetailsTransactionHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class KpiDetailsAdapter(private val pagination: ScrollDownPagination,
                        private val listener: OnComponentClickListener) : ComponentAdapter() {

    companion object {

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val TypeHeader = 0
        const val TypeTransaction = 1
        const val TypeDateGroup = 2
    }

    /**
     * Timestamps of date groups already shown, reset by setItems and kept across addItems so a later page
     * does not repeat a group row for the same time.
     */
    val dateGroups = mutableSetOf<Long>()

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)

        // The base bind runs first, so the last row is drawn before the pagination is asked for
        // the next page.
        if (position == itemCount - 1) {
            pagination.onScrollIsDown()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
            when (type) {
                TypeHeader -> {
                    KpiDetailsHeader(inflateView(parent, R_2.layout.item_kpi_details_header_holder), listener)
                }
                TypeTransaction -> {
                    KpiDetailsTransactionHolder(inflateView(parent, R_2.layout.item_kpi_details_action_holder), listener)
                }
                else -> {
                    KpiDetailsDateHolder(inflateView(parent, R_2.layout.item_kpi_details_date_holder))
                }
            }

    override fun setItems(items: List<ComponentData>) {
        // Cleared so timestamps from a replaced list cannot drop group rows in the pages that
        // follow.
        dateGroups.clear()
        super.setItems(items.fold(mutableListOf<ComponentData>(), { acc, componentData ->
            val timestamp = componentData.data[TimestampComponent::class.java] as? TimestampComponent

            if (timestamp != null) {
                dateGroups.add(timestamp.timeMs)
            }

            // Flattening example: item A with list [a1, a2] followed by item B with no list gives
            // the rows A, a1, a2, B.
            acc += (listOf(componentData) + (componentData.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty())

            return@fold acc
        }))
    }

    override fun addItems(items: List<ComponentData>) {
        super.addItems(items.fold(mutableListOf<ComponentData>(), { acc, componentData ->
            val timestamp = componentData.data[TimestampComponent::class.java] as? TimestampComponent
            // Items without a timestamp use the key 0L.
            val timeInMs = timestamp?.timeMs ?: 0L

            // Example: the previous page ended with group T, and this page starts with group T
            // holding [x]; the second T row is dropped and x is appended under the existing T row.
            val groupDate = if (!dateGroups.contains(timeInMs)) {
                dateGroups.add(timeInMs)
                listOf(componentData)
            } else {
                listOf()
            }

            acc += (groupDate + (componentData.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty())

            return@fold acc
        }))
    }

    /**
     * A missing or unrecognised type string falls through to the date-group type.
     */
    override fun getItemViewType(position: Int): Int = when ((getItem(position).data[TypeStringComponent::class.java] as? TypeStringComponent)?.type) {
        "header" -> TypeHeader
        "kpi" -> TypeTransaction
        else -> TypeDateGroup
    }
}
