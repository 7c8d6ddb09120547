package com.elberex.profile.screens.search.page

import androidx.recyclerview.widget.DiffUtil
import com.elberex.profile.data.models.SearchItemModel

/** Found items are the same item when kind and id match; the same content when all fields match. */
class SearchItemDiffCallback : DiffUtil.ItemCallback<SearchItemModel>() {
    override fun areItemsTheSame(oldItem: SearchItemModel, newItem: SearchItemModel): Boolean =
        oldItem.type == newItem.type && oldItem.itemId == newItem.itemId

    override fun areContentsTheSame(oldItem: SearchItemModel, newItem: SearchItemModel): Boolean =
        oldItem == newItem
}
