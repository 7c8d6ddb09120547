/*
 * Shows a filter list with three kinds of row: clickable group headers, checkbox items and plain
 * titles. Incoming entries are first flattened so that the nested ListComponent items of each
 * entry follow it directly, then appended and announced as an inserted range. The TypeIdComponent
 * of each entry picks the view type, and the view type picks which holder inflates which layout.
 * Binding the last row notifies the scroll listener, so that the caller can append further data.
 */
package com.elberex.myteam.screens.employees_filter.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.myteam.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

internal class EmployeesFilterAdapter(private val downScrollListener: OnDownScrollListener, private val listener: OnComponentClickListener
) : ComponentAdapter() {

    companion object {
        private const val TYPE_GROUP = 1
        private const val TYPE_ITEM = 2
        private const val TYPE_GROUP_TITLE = 3
    }

    /**
     * Nesting is expanded one level only, with each parent kept before its children. For example,
     * [A(children b, c), D] becomes [A, b, c, D]. An entry with no ListComponent, or whose items
     * are null, is added on its own.
     */
    private fun flatten(items: List<ComponentData>): List<ComponentData> {
        val result = mutableListOf<ComponentData>()
        items.forEach { item ->
            val listComponent = item.data[ListComponent::class.java] as? ListComponent
            result.addAll(listComponent?.items?.let { listOf(item).plus(it) } ?: listOf(item))
        }
        return result
    }

    /**
     * Group and item holders get the click listener, but the title holder does not. Any type other
     * than TYPE_GROUP or TYPE_ITEM falls back to the title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> = when (type) {
            TYPE_GROUP -> {
                val view = parent.inflateView(R.layout.item_two_lines_clickable)
                FilterGroupHolder(view, listener)
            }
            TYPE_ITEM -> {
                val view = parent.inflateView(R.layout.item_single_line_checkbox)
                FilterItemHolder(view, listener)
            }
            else -> {
                val view = parent.inflateView(R.layout.item_group_title)
                TitleGroupComponentHolder(view)
            }
        }

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // This runs on every bind of the final position, so rebinding the last row calls
        // onScrollIsDown again.
        if (position == itemCount - 1) downScrollListener.onScrollIsDown()
    }

    // Maps the item's type id to the view type used for it
    override fun getItemViewType(position: Int): Int = when ((items[position].data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId) {
        // A typeId of 1 gives a checkbox item and 3 gives a clickable group. A missing
        // TypeIdComponent or any other id gives a title row.
        1 -> TYPE_ITEM
        3 -> TYPE_GROUP
        else -> TYPE_GROUP_TITLE
    }

    /**
     * This is true for rows drawn as titles, the fallback type, and not for TYPE_GROUP rows.
     */
    fun isGroup(position: Int) = getItemViewType(position) == TYPE_GROUP_TITLE

    override fun addItems(items: List<ComponentData>) {
        // The size is read before adding, so the range starts at the first new row. With 5 rows
        // present and 3 flattened entries, positions 5 to 7 are reported.
        val insertStart = this.items.size
        val flatItems = flatten(items)
        this.items.addAll(flatItems)
        notifyItemRangeInserted(insertStart, flatItems.size)
    }

    fun clearItems() {
        items.clear()
        // Every position is dropped, so a full refresh is used instead of a range notification.
        notifyDataSetChanged()
    }
}
