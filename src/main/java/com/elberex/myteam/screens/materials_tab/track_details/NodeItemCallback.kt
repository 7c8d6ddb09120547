package com.elberex.myteam.screens.materials_tab.track_details

import androidx.recyclerview.widget.DiffUtil
import com.elberex.myteam.data.models.NodeModel

/**
 * Nodes of a track are the same item when their id and type match, and unchanged when all their
 * values are equal.
 */
internal class NodeItemCallback : DiffUtil.ItemCallback<NodeModel>() {
    override fun areItemsTheSame(oldItem: NodeModel, newItem: NodeModel): Boolean =
        oldItem.id == newItem.id && oldItem.contentType == newItem.contentType

    override fun areContentsTheSame(oldItem: NodeModel, newItem: NodeModel): Boolean = oldItem == newItem
}
