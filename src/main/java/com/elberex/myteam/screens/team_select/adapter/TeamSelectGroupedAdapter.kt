/*
 * Shows a mixed list of section labels, navigable groups and selectable items, and highlights at
 * most one row by its group id. setItems hands the list to an AsyncListDiffer, and every count,
 * lookup and view-type decision reads the differ's current list. Groups and items share one row
 * layout; labels use a title layout. Tapping a group calls onNavigationUpClick and tapping an item
 * calls onClick. setSelected moves the highlight by refreshing the old and new rows, and each full
 * bind reads lastSelectedId.
 */
package com.elberex.myteam.screens.team_select.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.myteam.screens.team_select.data.TeamSelectUiModel

class TeamSelectGroupedAdapter(
    private val onNavigationUpClick: (TeamSelectItemModel) -> Unit,
    private val onClick: (TeamSelectItemModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The differ computes diffs off the main thread and pushes the changes into this adapter, so
     * currentList is the only source of what is on screen.
     */
    private val listDiffer = AsyncListDiffer(this, TeamSelectGroupDiffer())
    /**
     * Group id of the highlighted row. Every full bind reads it, and setSelected replaces it.
     */
    private var lastSelectedId: ParentId? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // A holder binds only the subclass it was created for. Dialog rows are told whether the
        // entry is a Group so they can render it differently from an Item.
        when (holder) {
            is LabelHolder -> (item as? TeamSelectUiModel.Label)?.let(holder::bind)
            is TeamSelectDialogItemHolder -> item?.getModel()?.let {
                val isGroup = item is TeamSelectUiModel.Group
                holder.bind(it, isGroup)
                holder.setSelected(lastSelectedId == it.groupId)
            }
        }
    }

    /**
     * A Selected payload sets the highlight at once. The base implementation then calls the
     * two-argument bind, so the row is fully rebound as well.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        payloads.forEach {
            if (it is TeamSelectPagedAdapter.Payload.Selected && holder is TeamSelectDialogItemHolder) {
                holder.setSelected(it.value)
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }


    override fun getItemViewType(position: Int) = when (getItem(position)) {
        null -> super.getItemViewType(position)
        is TeamSelectUiModel.Group -> TypeGroup
        is TeamSelectUiModel.Item -> TypeItem
        is TeamSelectUiModel.Label -> TypeLabel
    }

    override fun getItemCount(): Int = listDiffer.currentList.size

    /**
     * Each click looks up the entry at click time through bindingAdapterPosition. getOrNull yields
     * null for a position outside the list, such as -1, and then nothing fires. The type checks
     * make a Group row call only onNavigationUpClick and an Item row call only onClick.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parent.context.run {
        val inflater = LayoutInflater.from(this)
        when (viewType) {
            TypeGroup -> TeamSelectDialogItemHolder(
                inflater.inflate(R.layout.item_team_dialog_option, parent, false)
            ) { holder ->
                getItem(holder.bindingAdapterPosition).let {
                    if (it is TeamSelectUiModel.Group)
                        onNavigationUpClick(it.model)
                }
            }
            TypeItem -> TeamSelectDialogItemHolder(
                inflater.inflate(R.layout.item_team_dialog_option, parent, false)
            ) { holder ->
                getItem(holder.bindingAdapterPosition).let {
                    if (it is TeamSelectUiModel.Item)
                        onClick(it.model)
                }
            }
            TypeLabel -> LabelHolder(
                inflater.inflate(R.layout.item_group_title, parent, false)
            )
            else -> throw IllegalStateException("wrong view type $viewType")
        }
    }


    fun setItems(group: List<TeamSelectUiModel>) {
        listDiffer.submitList(group)
    }

    class TeamSelectGroupDiffer : DiffUtil.ItemCallback<TeamSelectUiModel>() {

        /**
         * Items and Groups match by the groupId of their model, and Labels match by name. Entries
         * of different subclasses never match, so an Item and a Group with the same groupId count
         * as different rows.
         */
        override fun areItemsTheSame(oldItem: TeamSelectUiModel, newItem: TeamSelectUiModel): Boolean {
            return when (oldItem) {
                is TeamSelectUiModel.Item ->
                    newItem is TeamSelectUiModel.Item && oldItem.model.groupId == newItem.model.groupId
                is TeamSelectUiModel.Group ->
                    newItem is TeamSelectUiModel.Group && oldItem.model.groupId == newItem.model.groupId
                is TeamSelectUiModel.Label ->
                    newItem is TeamSelectUiModel.Label && oldItem.name == newItem.name
            }
        }

        /**
         * Uses equality, so any changed field makes the differ rebind the row.
         */
        override fun areContentsTheSame(oldItem: TeamSelectUiModel, newItem: TeamSelectUiModel): Boolean {
            return oldItem == newItem
        }

    }

    private fun getItem(position: Int) = getItems().getOrNull(position)

    private fun getItems() = listDiffer.currentList

    /**
     * Labels give null, so they carry no groupId.
     */
    fun TeamSelectUiModel.getModel(): TeamSelectItemModel? {
        return when (this) {
            is TeamSelectUiModel.Item -> model
            is TeamSelectUiModel.Group -> model
            else -> null
        }
    }


    /**
     * Both indexes are found before lastSelectedId is overwritten, so the old row is located by
     * the previous id. For example, if the old id is at index 3 and the new one at 7, rows 3 and 7
     * are rebound: row 3 loses the highlight and row 7 gains it. If the new id is not in the list,
     * only the old row is redrawn.
     */
    fun setSelected(lastSelectedId: ParentId?) {
        val items = getItems()
        val newSelectedIndex = items.indexOfFirst { it.getModel()?.groupId == lastSelectedId }

        val selected = items.indexOfFirst { item -> item.getModel()?.groupId == this.lastSelectedId }

        this.lastSelectedId = lastSelectedId

        if (selected >= 0 && selected < itemCount) {
            notifyItemChanged(selected)
        }

        if (newSelectedIndex != -1) {
            notifyItemChanged(newSelectedIndex)
        }
    }

    class LabelHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val titleView: TextView = view.findViewById(R.id.title)

        fun bind(label: TeamSelectUiModel.Label) {
            titleView.text = label.name
        }

    }

    /**
     * onCreateViewHolder throws for any view type other than these three.
     */
    companion object {
        const val TypeGroup = 0
        const val TypeItem = 1
        const val TypeLabel = 2
    }

}
