package com.elberex.core.view.adapters.tags.data

import androidx.recyclerview.widget.DiffUtil

/**
 * Tags are the same item when their ids match, and unchanged when all their fields match.
 */
class TagModelItemCallback : DiffUtil.ItemCallback<TagModel>() {

    override fun areItemsTheSame(oldItem: TagModel, newItem: TagModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: TagModel, newItem: TagModel): Boolean = oldItem == newItem
}
