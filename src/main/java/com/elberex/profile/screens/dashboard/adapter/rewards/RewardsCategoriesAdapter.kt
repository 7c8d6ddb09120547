/*
 * Shows the reward categories of a widget, one RewardsCategoryView per ComponentData. setData
 * replaces the whole list and keeps it only when it holds two or more entries. Each CategoryHolder
 * reports a click as "badge" with -1 and the Category held in that entry's ItemComponent, through
 * the same WidgetClickListener the adapter was built with.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.view.RewardsCategoryView
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsCategoriesAdapter(val clickListener: DashboardAdapter.WidgetClickListener) :
    RecyclerView.Adapter<RewardsCategoriesAdapter.CategoryHolder>() {

    class CategoryHolder(
        view: View,
        val clickListener: DashboardAdapter.WidgetClickListener
    ) : RecyclerView.ViewHolder(view) {

        /**
         * The view lookup is lazy, so it first runs on the first onBind and not when the holder is
         * created.
         */
        private val rewardCategoryView by lazy {
            itemView.findViewById<RewardsCategoryView>(R_2.id.reward_category_view)
        }

        fun onBind(actualData: ComponentData) {
            rewardCategoryView.setData(actualData)
            itemView.setOnClickListener {
                // This needs each entry to carry an ItemComponent that holds a Category. The
                // non-null cast throws when the click happens, not at bind time.
                clickListener.onWidgetClick(
                    "badge", -1, (actualData.data[ItemComponent::class.java] as? ItemComponent)?.get<Category>() as Category
                )
            }
        }
    }

    private val categories = mutableListOf<ComponentData>()

    /**
     * Replaces the data rather than appending to it. A list of 3 gives 3 rows. A list of 1 or an
     * empty list gives 0 rows, so a single category is never shown.
     */
    fun setData(list: List<ComponentData>) {
        categories.clear()
        // Categories are shown only when there is more than one
        if (list.size > 1) {
            categories.addAll(list)
        }
        // Runs even when the list ends up empty, so rows from an earlier set are removed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.reward_category_component, parent, false)

        return CategoryHolder(itemView, clickListener)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.onBind(categories[position])
    }
}
