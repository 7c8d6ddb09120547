/*
 * Lists choice items as radio buttons or checkboxes depending on type, and can collapse the list
 * to its first minVisible items. Every holder reports taps to listenerChangeSelected, which
 * updates checked state and then calls listenerComponents. The full list is kept in cacheItems,
 * which setItems fills and toggleExpand reads.
 */
package com.elberex.tasks.screens.common

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.views.checkbox
import com.elberex.viewdsl.views.radiobutton

class ChooserAdapter(
    val type: Int,
    listenerComponents: () -> Unit = {},
    private val isExpandable: Boolean = false,
    private val minVisible: Int = 3,
    private var expandListener: ((Boolean) -> Unit)? = null
) : ComponentAdapter() {

    companion object {
        const val TYPE_ONE_CHOICE = 0
        const val TYPE_MULTIPLE_CHOICE = 1
    }

    var isExpand = false

    private val cacheItems = mutableListOf<ComponentData>()


    // For example, with 5 items, minVisible 3 and the list collapsed, only the first 3 are shown
    // while all 5 stay cached. expandListener hears the current state on every call.
    override fun setItems(items: List<ComponentData>) {
        val itemsList = if (isExpandable) {
            cacheItems.clear()
            cacheItems += items
            expandListener?.invoke(isExpand)
            if (isExpand) {
                cacheItems
            } else {
                cacheItems.take(minVisible)
            }
        } else {
            items
        }
        super.setItems(itemsList)
    }

    fun toggleExpand() {
        isExpand = !isExpand
        if (isExpand) {
            // Appends the cached items past minVisible; with 5 cached and minVisible 3, this
            // inserts 2 rows at position 3.
            items.addAll(cacheItems.subList(minVisible, cacheItems.lastIndex + 1))
            notifyItemRangeInserted(minVisible, cacheItems.size - minVisible)
        } else {
            val size = items.size - minVisible
            // Keeps positions 0 to minVisible - 1 and drops the rest, judged by each element's
            // index in the live list.
            items.removeAll {
                items.indexOf(it) > minVisible - 1
            }
            notifyItemRangeRemoved(minVisible, size)
        }
        expandListener?.invoke(isExpand)
    }

    // In single-choice mode, every checked item is unchecked and refreshed, then the item equal to
    // the tapped data is checked. In multiple-choice mode the holder has already changed the data,
    // so only a change notice is sent.
    private val listenerChangeSelected: (ComponentData) -> Unit = {
        if (type != TYPE_MULTIPLE_CHOICE) {
            items.forEach {
                it.data[IsCheckedComponent::class.java].let { component ->
                    component as? IsCheckedComponent
                }?.let { _ ->
                    it -= IsCheckedComponent
                    refreshItem(it)
                }
            }
            items.find { which -> which == it }?.let { component ->
                with(component) {
                    +IsCheckedComponent
                }
                refreshItem(component)
            }
            listenerComponents()
        } else {
            notifyItemChanged(it)
            listenerComponents()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // Picks the holder by the adapter's own type, not by the view type parameter, and any
        // value other than TYPE_ONE_CHOICE gives a checkbox.
        return if (this.type == TYPE_ONE_CHOICE) {
            val view = frame(parent) {
                radiobutton()
            }

            RadiobuttonViewHolder(view, listenerChangeSelected)
        } else {
            val view = frame(parent) {
                checkbox()
            }

            CheckboxViewHolder(view, listenerChangeSelected)
        }
    }

}
