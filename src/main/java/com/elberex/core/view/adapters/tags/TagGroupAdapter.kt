/*
 * Wraps the flat tag list into at most one row that holds a ListComponent, so the whole tag group
 * is drawn by a single TagListComponentHolder. That holder reports clicks back through
 * onComponentClick. Select and clear events redraw the row. The "more" event opens the full tag
 * screen through config.router. Every event, whatever its name, is then passed on to the outer
 * listener.
 */
package com.elberex.core.view.adapters.tags

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class TagGroupAdapter(
    private val config: TagConfig = TagConfig(),
    private val listener: OnComponentClickListener,
    private val horizontalScrollListener: HorizontalScrollListener? = null
) : ComponentAdapter(), OnComponentClickListener {

    init {
        // Stable ids are safe here with a constant id, because setItems never produces more than
        // one row.
        setHasStableIds(true)
    }

    override fun setItems(items: List<ComponentData>) {
        // All tags are shown as one group row
        val wrappedItems = if (items.isEmpty()) {
            // An empty input gives no row at all, so no group holder is created or bound.
            emptyList()
        } else {
            listOf(ComponentData { +ListComponent(items) })
        }
        super.setItems(wrappedItems)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return TagListComponentHolder(
            inflateView(parent, R_2.layout.item_tag_group),
            this,
            horizontalScrollListener,
            config
        )
    }

    override fun onComponentClick(item: ComponentData, eventName: String?) {
        when (eventName) {
            // Redraws the single row so the holder picks up the changed selection state from the
            // ListComponent items.
            OnTagClick -> notifyDataSetChanged()
            OnClearTagClick -> notifyDataSetChanged()
            OnTagMoreClick -> {
                // Reads the full, unwrapped tag list from the one row, not the shortened strip the
                // holder shows, so the "more" screen lists every tag.
                val items = (items.firstOrNull()?.data?.get(ListComponent::class.java) as? ListComponent)?.items
                if (items != null) {
                    config.router?.startTagsScreen(config.moreScreenTitle, items) {
                        // The tag chosen on the "more" screen is marked selected, the row is
                        // redrawn, and the outer listener hears the choice as an ordinary tag
                        // click.
                        it += IsSelectedComponent
                        notifyDataSetChanged()
                        listener.onComponentClick(it, OnTagClick)
                    }
                }
            }
        }
        // Runs after the local handling for every event, and immediately, even for the "more"
        // click whose screen result arrives later through the router callback.
        listener.onComponentClick(item, eventName)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    companion object {
        const val OnClearTagClick = "tag_clear_click"
        const val OnTagClick = "tag_click"
        const val OnTagMoreClick = "tag_more_click"
    }
}
