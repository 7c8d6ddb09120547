/*
 * Shows a task's detail items in a RecyclerView, with one layout and view holder per ItemModel
 * subtype. setItems replaces the backing list, getItemViewType maps each subtype to a TYPE_ code,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to bind.
 * User, status and file rows report taps through listener, while the input, file and
 * multiple-choice holders also get the time handler and scroll listener.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

@Suppress("MagicNumber")
internal class TaskDetailsAdapter(
    private val scrollListener: TaskReviewClickListener,
    private val timeHandler: ElberexTimeHandler,
    val listener: (ItemModel) -> Unit,
) : RecyclerView.Adapter<EmptyViewHolder>() {

    companion object {
        const val ANSWER_COLLAPSED_LINES = 6

        /**
         * These are the view type codes returned by getItemViewType; onCreateViewHolder gives any
         * code without its own branch the empty layout.
         */
        const val TYPE_NONE = 0
        const val TYPE_USER = 1
        const val TYPE_STATUS = 2
        const val TYPE_INPUT = 3
        const val TYPE_FILE = 4
        const val TYPE_IMAGE = 5
        const val TYPE_MULTIPLE_CHOICE = 6
    }

    private val mutableItems = mutableListOf<ItemModel>()
    val items: List<ItemModel> get() = mutableItems

    init {
        // Stable ids let RecyclerView match rows across full refreshes, and the ids come from
        // getItemId.
        setHasStableIds(true)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<ItemModel>) {
        // Copies the given list into the adapter's own list, then redraws every row.
        mutableItems.clear()
        mutableItems.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Uses the item's hashCode as its id, so items with equal hashes share an id; a position
        // past the end falls back to the base id.
        return items.getOrNull(position)?.hashCode()?.toLong() ?: super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ItemModel.User -> TYPE_USER
            is ItemModel.Status -> TYPE_STATUS
            is ItemModel.ItemModelWithComment.Input -> TYPE_INPUT
            is ItemModel.ItemModelWithComment.File -> TYPE_FILE
            is ItemModel.ItemModelWithComment.MultipleChoice -> TYPE_MULTIPLE_CHOICE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> inflater.inflate(R.layout.item_user_field, parent, false)
                .run { UserViewHolder(this) { items.getOrNull(it.absoluteAdapterPosition)?.let(listener) } }
            TYPE_STATUS -> inflater.inflate(R.layout.item_status_field, parent, false)
                .run { StatusViewHolder(this) { items.getOrNull(it.absoluteAdapterPosition)?.let(listener) } }
            TYPE_INPUT -> inflater.inflate(R.layout.item_input_field, parent, false)
                .run { InputViewHolder(this, timeHandler, scrollListener) }
            TYPE_FILE -> inflater.inflate(R.layout.item_file_field, parent, false)
                .run { FileViewHolder(this, timeHandler, scrollListener) { items.getOrNull(it.absoluteAdapterPosition)?.let(listener) } }
            TYPE_MULTIPLE_CHOICE -> inflater.inflate(R.layout.item_multiple_field, parent, false)
                .run { MultiChoiceViewHolder(this, timeHandler, scrollListener) }
            else -> inflater.inflate(R.layout.item_empty, parent, false)
                .run(::EmptyViewHolder)
        }
    }

    override fun onBindViewHolder(
        holder: EmptyViewHolder,
        position: Int,
    ) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
