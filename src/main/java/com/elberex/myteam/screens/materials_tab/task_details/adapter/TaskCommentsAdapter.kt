/*
 * Binds reviewer comments to TaskCommentHolder rows and turns each holder's callback into its
 * model plus an action code for listener.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel

class TaskCommentsAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val listener: (ItemModel.ItemModelWithComment.ReviewerCommentModel, Int) -> Unit
) : RecyclerView.Adapter<TaskCommentHolder>() {

    /**
     * Action codes passed as the Int to listener: TypeCollapse for a collapse, TypeDelete for the
     * menu's delete.
     */
    companion object {
        const val TypeCollapse = 0
        const val TypeDelete = 1
    }

    private val items: MutableList<ItemModel.ItemModelWithComment.ReviewerCommentModel> =
            mutableListOf()


    /**
     * The model is looked up when the event fires, using absoluteAdapterPosition with getOrNull. A
     * holder without a valid position, such as -1, drops the event instead of throwing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskCommentHolder {
        return TaskCommentHolder(
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_task_comment, parent, false),
            timeHandler
        ) { holder: TaskCommentHolder, type: Int ->
            items.getOrNull(holder.absoluteAdapterPosition)?.let { model ->
                listener(model, type)
            }
        }
    }

    override fun onBindViewHolder(holder: TaskCommentHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Replaces the adapter's own list and refreshes every row.
     */
    fun setItems(items: List<ItemModel.ItemModelWithComment.ReviewerCommentModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
