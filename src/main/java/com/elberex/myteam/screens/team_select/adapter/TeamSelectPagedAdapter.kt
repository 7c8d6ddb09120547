/*
 * Shows a paged list of selectable items through the library PagedAdapter and keeps one row
 * highlighted by group id. Every row is bound as a non-group entry. A tap reports that row's model
 * to onClick. setSelected stores the new id and refreshes the previously and newly highlighted
 * rows.
 */
package com.elberex.myteam.screens.team_select.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.elberex.core.paging.PagedAdapter
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.screens.team_select.data.TeamSelectUiModel

class TeamSelectPagedAdapter(
    private val onClick: (TeamSelectItemModel) -> Unit
) : PagedAdapter<Int, TeamSelectUiModel.Item, TeamSelectDialogItemHolder>(ItemDiffer()) {

    private var lastSelectedId: ParentId? = null

    override fun onBindViewHolder(holder: TeamSelectDialogItemHolder, position: Int) {
        // A position with no loaded entry is left unbound.
        val item = getItem(position)?.model ?: return
        holder.bind(item, false)
        holder.setSelected(lastSelectedId == item.groupId)
    }

    override fun onBindViewHolder(holder: TeamSelectDialogItemHolder, position: Int, payloads: MutableList<Any>) {
        payloads.forEach {
            if (it is Payload.Selected) {
                holder.setSelected(it.value)
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The click resolves the entry at its current bindingAdapterPosition and fires only when one
     * exists.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TeamSelectDialogItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_team_dialog_option, parent, false)
    ) { holder ->
        getItem(holder.bindingAdapterPosition)?.also { model -> onClick(model.model) }
    }

    /**
     * The previous index is computed before lastSelectedId changes. For example, with the old id
     * at index 2 and the new id at 5, rows 2 and 5 are notified and rebound with the new highlight
     * state. An id that matches no row clears the highlight without marking anything.
     */
    fun setSelected(id: ParentId?) {
        val items = getItems()
        val newSelectedIndex = items.indexOfFirst { it.model.groupId == id }

        val selected = items.indexOfFirst { item -> item.model.groupId == this.lastSelectedId }

        this.lastSelectedId = id

        if (selected >= 0 && selected < itemCount) {
            notifyItemChanged(selected)
        }

        if (newSelectedIndex != -1) {
            notifyItemChanged(newSelectedIndex)
        }
    }

    /**
     * Rows are identified by the group id of their model and compared by equality for content
     * changes.
     */
    class ItemDiffer : DiffUtil.ItemCallback<TeamSelectUiModel.Item>() {

        override fun areItemsTheSame(
            oldItem: TeamSelectUiModel.Item,
            newItem: TeamSelectUiModel.Item
        ): Boolean = oldItem.model.groupId == newItem.model.groupId

        override fun areContentsTheSame(
            oldItem: TeamSelectUiModel.Item,
            newItem: TeamSelectUiModel.Item
        ): Boolean = oldItem == newItem
    }

    /**
     * The bind methods of this adapter and of the grouped adapter both read Selected as the
     * highlight state to apply.
     */
    sealed class Payload {

        class Selected(val value: Boolean) : Payload()

    }
}
