/*
 * Row holder that shows a group as an optional title above a nested list of its items. Subclasses
 * supply the adapter, the items binding and the click action. refreshState reads the
 * GroupComponent, sets up the title from the group's HeaderComponent and hands the items to
 * setItems.
 */
package com.elberex.core.data.components

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.GroupComponent
import com.elberex.core.data.HeaderComponent
import com.elberex.screens.android.screen.list.ListAdapter

@Suppress("MemberVisibilityCanBePrivate")
abstract class GroupComponentHolder<A : ListAdapter<*, *, *>>(view: View) : ComponentHolder(view) {

    protected val list: RecyclerView = view.findViewById(R_2.id.list)
    protected val title: TextView = view.findViewById(R_2.id.title)

    @Suppress("UNCHECKED_CAST")
    protected val adapter: A by lazy {
        val adapter = if (list.adapter == null) {
            createAdapter()
        } else null
        list.adapter = adapter
        adapter as A
    }

    abstract fun createAdapter(): A

    protected val layoutManager: RecyclerView.LayoutManager? by lazy {
        val manager: RecyclerView.LayoutManager? = if (list.layoutManager == null) {
            createLayoutManager()
        } else {
            null
        }
        list.layoutManager = manager
        manager
    }

    abstract fun onComponentClick(item: ComponentData)

    init {
        title.setOnClickListener { onComponentClick(actualData as ComponentData) }
        // Reading the lazy property here attaches the layout manager during construction. Because
        // createLayoutManager is open, an override runs before the subclass's own properties are
        // initialised.
        layoutManager
        // Keeps the nested list out of nested scrolling with its parent.
        list.isNestedScrollingEnabled = false
    }

    open fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    }

    override fun refreshState(actualData: ComponentData) {
        // Data without a GroupComponent leaves the row unchanged.
        val args = actualData.data[GroupComponent::class.java] as? GroupComponent ?: return
        (args.group.data[HeaderComponent::class.java] as? HeaderComponent)?.let {
            title.text = it.name
            title.visibility = View.VISIBLE

            // Clickable headers get a forward arrow at the end. Other headers have their drawables
            // cleared, since a reused row may still show an earlier arrow.
            if (it.clickable) {
                title.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R_2.drawable.forward_gray, 0
                )
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        } ?: kotlin.run {
            title.text = ""
            title.visibility = View.GONE
        }

        setItems(args.items)

        // The cache size matches the item count, so every child view stays cached instead of being
        // rebound while scrolling.
        list.setItemViewCacheSize(adapter.getItemCount())
    }

    abstract fun setItems(items: List<ComponentData>)

    fun isEmpty(): Boolean {
        return adapter.getItemCount() == 0
    }

}
