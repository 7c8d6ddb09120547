/*
 * Shows a category's rewards as a mixed list of header rows and reward cells built from
 * ComponentData. setData replaces the whole backing list, and getItemViewType picks a header or
 * cell type for each position. onCreateViewHolder turns that type into a header or reward holder.
 * Every reward holder gets the listener passed in here.
 */
package com.data.rewards.screens.rewards_category

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * Адаптер списка наград
 */
class RewardCategoryAdapter(
    val listener: OnComponentClickListener
) : ListAdapter<EmptyPresenter, ComponentData, ScreenViewHolder<ComponentData, EmptyPresenter>>(
    emptyPresenter
) {

    /**
     * Only HEADER builds a header holder, so every other type value falls back to a reward cell
     * that reports clicks.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: EmptyPresenter
    ): ScreenViewHolder<ComponentData, EmptyPresenter> =
        when (type) {
            HEADER -> RewardCategoryHeaderViewHolder(
                view = inflateView(parent, R_2.layout.item_reward_header_component)
            )
            else -> RewardCategoryViewHolder(
                view = inflateView(parent, R_2.layout.item_reward_cell_component),
                listener = listener
            )
        }

    /**
     * The JVM getter is named getRewardItems, not getItems.
     */
    @get:JvmName("getRewardItems")
    val items: MutableList<ComponentData> = mutableListOf()

    /**
     * Получение сущности по позиции
     */
    override fun getItem(position: Int): ComponentData? = items[position]

    /**
     * The count comes from items, so the list only changes through setData.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Переопределено, чтобы памбить хедер
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)?.data?.get(IsGroupComponent::class.java)) {
        is IsGroupComponent -> HEADER
        else -> ITEM
    }

    /**
     * Задание данных
     * @param data Материалы с компонентами и хедерами
     */
    fun setData(data: List<ComponentData>) {
        // The list is cleared and refilled in place, so the same list object stays in use;
        // notifyDataSetChanged then rebinds every visible row.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    companion object {

        /**
         * The grid layout manager gives HEADER positions the full row width, so these values
         * decide span as well as layout.
         */
        const val HEADER = 0

        const val ITEM = 1
    }
}
