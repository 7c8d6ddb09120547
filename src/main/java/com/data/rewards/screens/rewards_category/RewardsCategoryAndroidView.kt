/*
 * Sets up the category rewards screen as a grid. Reward cells take one span each, and header rows
 * take the full row. The presenter has to implement OnComponentClickListener because the adapter's
 * click listener is the presenter itself. setData passes the list to the adapter, and
 * showAwardUnavailable shows a long notice on the root view.
 */
package com.data.rewards.screens.rewards_category

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import javax.inject.Inject

/**
 * Вью экрана наград категории
 */
class RewardsCategoryAndroidView @Inject constructor(
    @IsTablet private val isTablet: Boolean
) : ElberexListView<RewardsCategoryPresenter, RewardCategoryAdapter>() {

    /**
     * The cast throws if the presenter does not implement OnComponentClickListener.
     */
    override fun createAdapter(): RewardCategoryAdapter = RewardCategoryAdapter(
        listener = presenter as OnComponentClickListener
    )

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_rating_reward_empty

    /**
     * If the category name is null, the title is empty.
     */
    override fun getTitle(): String = presenter.arguments.category.name.orEmpty()

    override fun isSwipeEnabled(): Boolean = true

    /**
     * There are 6 columns on a tablet and 3 on a phone.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(context, if (isTablet) TABLET_COUNT_CELLS else PHONE_COUNT_CELLS)
            .apply {
                // Хедер занимает всю ширину строки
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // On a phone, a header returns spanCount 3 and fills its own row, and three
                    // rewards with span 1 each share the next row.
                    override fun getSpanSize(position: Int): Int =
                        if (adapter.getItemViewType(position) == RewardCategoryAdapter.HEADER) spanCount else 1
                }
            }

    /**
     * Задание данных на вью
     * @param data список данных
     */
    fun setData(data: List<ComponentData>) {
        // This replaces the whole list rather than appending to it.
        adapter.setData(data)
    }

    /**
     * Открыть бейдж недоступен
     */
    fun showAwardUnavailable() {
        Notifier.notify(
            root,
            R_2.string.common_badge_unavailable_error,
            Notifier.Length.LONG
        )
    }

    companion object {

        /**
         * Колиечество ячеек на планшете
         */
        const val TABLET_COUNT_CELLS: Int = 6

        /**
         * Колиечество ячеек на телефоне
         */
        const val PHONE_COUNT_CELLS: Int = 3
    }
}
