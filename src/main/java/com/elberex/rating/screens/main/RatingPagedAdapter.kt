package com.elberex.rating.screens.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.paging.PagedAdapter
import com.elberex.rating.R_2
import com.elberex.rating.data.models.RatingUserModel

class RatingPagedAdapter(
    private val onItemClickListener: (Int) -> Unit
) : PagedAdapter<Int, RatingUserModel, UserRatingHolder>(RatingUserDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRatingHolder {
        val view = LayoutInflater.from(parent.context).inflate(R_2.layout.item_user_rating, parent, false)
        return UserRatingHolder(view) {
            // Position is resolved when clicked, not when the holder was created, because holders
            // are reused across rows. A row being removed has none, and its tap does nothing.
            val position = it.bindingAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@UserRatingHolder
            onItemClickListener(getItems()[position].id)
        }
    }

    override fun onBindViewHolder(holder: UserRatingHolder, position: Int) {
        // getItem may return null, in which case the holder keeps its previous content.
        getItem(position)?.let {
            holder.onBind(it)
            // itemCount is passed so only the last row gets the bottom rounded shape.
            holder.updateBackground(itemCount, position)
        }
    }
}
