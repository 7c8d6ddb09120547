/*
 * A dashboard widget for rewards. The title shows the summed scores of awarded rewards. Below it
 * are a badge list from createAdapter and a horizontal category list. onBind computes the points,
 * formats the title and then calls setItems, which feeds the same RewardDataComponent to both
 * adapters. A click on the widget itself reports "badge" with no index and no payload.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.quantityString
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.WidgetGroupHolder

class RewardsWidgetHolder(
    val view: View,
    clickListener: DashboardAdapter.WidgetClickListener,
    val scrollListener: HorizontalScrollListener.ScrollEventListener,
) :
    WidgetGroupHolder<RewardDataComponent, ComponentData>(view, clickListener, scrollListener) {
    /**
     * Shares this holder's click listener, so category clicks reach the same receiver as badge
     * clicks.
     */
    private val categoriesAdapter = RewardsCategoriesAdapter(clickListener)
    private val categoriesList by lazy {
        itemView.findViewById<RecyclerView>(R_2.id.categories_list)
    }

    /**
     * Reading categoriesList here forces the lazy lookup during construction, so the RecyclerView
     * is wired before any bind.
     */
    init {
        categoriesList.adapter = categoriesAdapter
        categoriesList.layoutManager = LinearLayoutManager(
            view.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
    }

    override fun onWidgetClick() {
        clickListener.onWidgetClick("badge", null, null)
    }

    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData)
        // Only awarded rewards count. For scores 10 (awarded), 5 (not awarded) and 20 (awarded),
        // awardedPoints is 30. Both casts throw if actualData is not a RewardDataComponent or if a
        // badge lacks a Reward.
        val awardedPoints = (actualData as RewardDataComponent).badgesData
            .filter {
                ((it.data[ItemComponent::class.java] as? ItemComponent)
                    ?.value as Reward).isAwarded
            }
            .sumOf {
                ((it.data[ItemComponent::class.java] as? ItemComponent)?.value as Reward)
                    .scores
            }
        // Builds "<title>, <points text>", where awardedPoints is both the plural quantity and the
        // format argument.
        titleTv.text = String.format(
            "%s, %s",
            title,
            itemView.context.quantityString(
                R_2.plurals.common_point_number_text,
                awardedPoints,
                awardedPoints
            )
        )
        (actualData as? RewardDataComponent)?.let {
            // This safe cast always succeeds here, because the hard cast above has already passed.
            setItems(it)
        }
    }

    override fun setItems(items: RewardDataComponent) {
        adapter.setData(items)
        // Categories appear only if categoriesData has more than one entry.
        categoriesAdapter.setData(items.categoriesData)
    }

    /**
     * Returns a new RewardsAdapter that shares this holder's click listener.
     */
    override fun createAdapter(): RewardsAdapter =
        RewardsAdapter(clickListener)
}
