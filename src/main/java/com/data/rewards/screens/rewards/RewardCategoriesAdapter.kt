/*
 * Keeps the category rows for the rewards screen in a local list and inflates each one as a
 * CategoryHolder, with a single view type.
 */
package com.data.rewards.screens.rewards

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.inflate
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.types.base.presenter.Presenter

class RewardCategoriesAdapter<P : Presenter<*, *, *, *>>(presenter: P) : ListAdapter<P, ComponentData, CategoryHolder<P>>(presenter)
    where P : RewardsClickListener {

    private val categories = mutableListOf<ComponentData>()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: P): CategoryHolder<P> {
        val view = parent.inflate(R_2.layout.reward_category_component)
        return CategoryHolder(view, presenter)
    }

    /**
     * Replaces the shown list: 3 categories give 3 rows, while a list of 1 or 0 leaves the adapter
     * empty with an item count of 0.
     */
    fun showCategories(list: List<ComponentData>) {
        categories.clear()
        // A single category is not shown
        if (list.size > 1) {
            categories.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int) = categories[position]
    override fun getItemCount() = categories.size

}
