/*
 * Binds one horizontal row: a title, a sideways-scrolling list fed by an inner adapter, a "more"
 * link and a new-count badge. refreshState reads optional components from the bound ComponentData,
 * pushes the list items, badge count and title into the views, then registers this holder as a
 * one-shot pre-draw listener. On the next pre-draw, once the list has laid out its cells,
 * showOrHideMoreView measures how many cells fit fully and decides whether "more" and the badge
 * appear. Clicking "more" reads the parent id and category title from the current data and passes
 * them to the presenter's onMoreClick.
 */
package com.elberex.core.view.adapters.rows

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.R_2
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class RowHolder<P>(
    itemView: View,
    presenter: P,
    scrollListener: HorizontalScrollListener.ScrollEventListener,
    isTablet: Boolean
) : ScreenViewHolder<ComponentData, P>(itemView, presenter), ViewTreeObserver.OnPreDrawListener
        where P : Presenter<*, *, *, *>, P : RowClickListener, P : ChipListener {

    private val rowTitle: TextView by lazy {
        itemView.findViewById(R_2.id.row_title)
    }
    private val list: RecyclerView by lazy {
        itemView.findViewById(R_2.id.trainings_list)
    }
    private val more: TextView by lazy {
        itemView.findViewById(R_2.id.more)
    }
    private val isNew: CounterBadge by lazy {
        itemView.findViewById(R_2.id.row_is_new)
    }

    // Created once per holder and reused on every rebind; refreshState replaces its items.
    private val contentAdapter: RowContentAdapter<P> = RowContentAdapter(presenter, isTablet)

    // Kept as a field, not only set on the list, because showOrHideMoreView asks it for the
    // completely visible positions.
    private val layoutManager: LinearLayoutManager =
        LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        // Touching the lazy list and more views here means their findViewById lookups run while
        // the holder is constructed; scroll events go through HorizontalScrollListener to the
        // caller's scrollListener.
        list.apply {
            setLayoutManager(this@RowHolder.layoutManager)
            adapter = contentAdapter
            addOnScrollListener(HorizontalScrollListener(scrollListener))
        }
        // actualData is read at click time, so the click uses the latest bound data; if the parent
        // id, the title component or its title is missing, the click does nothing.
        more.setOnClickListener {
            val component = actualData
                .data[ParentIdComponent::class.java] as? ParentIdComponent
            if (component != null) {
                val id = component.id
                val categoryTitleComponent = actualData
                    .data[CategoryTitleComponent::class.java] as? CategoryTitleComponent
                if (categoryTitleComponent != null) {
                    val title = categoryTitleComponent.title
                    if (title != null) {
                        (presenter as RowClickListener).onMoreClick(id, title)
                    }
                }
            }
        }
    }

    // Each component is optional: a missing ListComponent or null items keeps the previous items,
    // a missing count keeps the badge, and a missing title keeps the old text.
    override fun refreshState(actualData: ComponentData) {
        val listComponent = actualData.data[ListComponent::class.java] as? ListComponent
        if (listComponent != null) {
            val items = listComponent.items
            if (items != null) {
                contentAdapter.set(items)
            }
        }
        val isNewCountComponent = actualData
            .data[IsNewCountComponent::class.java] as? IsNewCountComponent
        if (isNewCountComponent != null) {
            setNewCount(isNewCountComponent.count)
        }

        val categoryTitleComponent = actualData
            .data[CategoryTitleComponent::class.java] as? CategoryTitleComponent
        if (categoryTitleComponent != null) {
            val title = categoryTitleComponent.title
            if (title != null) {
                rowTitle.text = title
            }
        }

        // Whether "more" is needed depends on measured cell positions, which are only known after
        // layout, so the check waits for the pre-draw pass.
        list.viewTreeObserver.addOnPreDrawListener(this)
    }

    // Returns true so the frame still draws, and removes itself so the check runs once per
    // refreshState.
    override fun onPreDraw(): Boolean {
        showOrHideMoreView()
        list.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }

    private fun setNewCount(count: Int) {
        isNew.setCount(count)
    }

    // Without a ListComponent nothing changes. The badge shows the real count only while "more" is
    // visible and is otherwise reset to zero.
    private fun showOrHideMoreView() {
        val component = actualData
            .data[ListComponent::class.java] as? ListComponent
        if (component != null) {
            val cellsVisibleCount =
                layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition()
            // last minus first is one less than the number of fully visible cells, so "more" shows
            // when fewer cells fit than there are items. With first 0 and last 2 the difference is
            // 2: 5 items gives 2 < 4, so it is shown; 3 items gives 2 < 2, so it is hidden.
            val isShowMoreVisible = cellsVisibleCount < component.items.size - 1
            if (isShowMoreVisible) {
                more.isVisible = true
                val isNewCountComponent =
                    actualData.data[IsNewCountComponent::class.java] as? IsNewCountComponent
                if (isNewCountComponent != null) {
                    setNewCount(isNewCountComponent.count)
                } else {
                    setNewCount(0)
                }
            } else {
                more.isVisible = false
                setNewCount(0)
            }
        }
    }
}
