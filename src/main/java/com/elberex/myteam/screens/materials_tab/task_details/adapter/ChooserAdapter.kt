/*
 * Lists answer options as radio buttons or checkboxes, depending on type, and can optionally
 * collapse to the first minVisible options. setItems copies the answers and fills visibleItems
 * from them. toggleExpand then appends or removes the tail beyond minVisible and reports that
 * exact range to the RecyclerView. The listener receives the expanded state after each such
 * change.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elberex.myteam.data.models.ItemModel
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.views.checkbox
import com.elberex.viewdsl.views.radiobutton

class ChooserAdapter(
        val type: Int,
        private val isExpandable: Boolean = false,
        private val minVisible: Int = 3,
        private var expandListener: ((Boolean) -> Unit)? = null) : RecyclerView.Adapter<RadiobuttonViewHolder>() {

    companion object {
        const val TYPE_ONE_CHOICE = 0
        const val TYPE_MULTIPLE_CHOICE = 1
    }

    /**
     * Not reset by setItems, so reloading answers keeps the current expanded or collapsed state.
     */
    var isExpand = false
    private val items = ArrayList<ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel>()
    private val visibleItems = ArrayList<ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel>()

    fun setItems(items: List<ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel>) {
        this.items.clear()
        this.items.addAll(items)
        visibleItems.clear()
        val data = if (isExpandable) {
            // Fires on every setItems call of an expandable adapter, even when the state has not
            // changed.
            expandListener?.invoke(isExpand)
            if (isExpand) this.items else this.items.take(minVisible)
        } else {
            this.items
        }
        visibleItems.addAll(data)
    }

    fun toggleExpand() {
        isExpand = !isExpand
        if (isExpand) {
            // Needs at least minVisible items, because subList throws otherwise. For example, 5
            // items with minVisible 3 appends indices 3 and 4 and reports 2 rows inserted at
            // position 3.
            visibleItems.addAll(items.subList(minVisible, items.lastIndex + 1))
            notifyItemRangeInserted(minVisible, items.size - minVisible)
        } else {
            val size = items.size - minVisible
            // Keeps only answers whose position in items is below minVisible, so the collapsed
            // list matches what setItems shows.
            visibleItems.removeAll { items.indexOf(it) > minVisible - 1 }
            notifyItemRangeRemoved(minVisible, size)
        }
        expandListener?.invoke(isExpand)
    }

    /**
     * viewType is ignored; the holder kind depends only on type, and every value other than
     * TYPE_ONE_CHOICE gives checkboxes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadiobuttonViewHolder =
            if (type == TYPE_ONE_CHOICE) {
                frame(parent) { radiobutton() }.let { RadiobuttonViewHolder(it) }
            } else {
                frame(parent) { checkbox() }.let { CheckboxViewHolder(it) }
            }

    override fun onBindViewHolder(holder: RadiobuttonViewHolder, position: Int) =
            holder.bind(visibleItems[position])

    override fun getItemCount(): Int = visibleItems.size
}
