package com.elberex.rating.screens.main

import androidx.recyclerview.widget.DiffUtil
import com.elberex.rating.data.models.RatingUserModel

/**
 * Rows of the leaderboard are the same when they are the same user; their content when all the
 * shown fields are equal.
 */
class RatingUserDiffCallback : DiffUtil.ItemCallback<RatingUserModel>() {
    override fun areItemsTheSame(oldItem: RatingUserModel, newItem: RatingUserModel): Boolean =
        oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: RatingUserModel, newItem: RatingUserModel): Boolean =
        oldItem == newItem
}
