package com.elberex.rating.screens.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.elberex.rating.R_2
import com.elberex.rating.data.models.RatingUserModel

class RatingAdapter(
    private val onItemClickListener: (Int) -> Unit
) : RecyclerView.Adapter<UserRatingHolder>() {

    /**
     * AsyncListDiffer computes diffs off the main thread; currentList is the only list binding and
     * clicks may read, since it changes only when a diff is dispatched.
     */
    private val items = AsyncListDiffer(this, RatingUserDiffCallback())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRatingHolder {
        val view = LayoutInflater.from(parent.context).inflate(R_2.layout.item_user_rating, parent, false)

        return UserRatingHolder(view) {
            // bindingAdapterPosition is read at click time, so the id matches the row's current
            // place after inserts or moves; a row being removed has none, and its tap does nothing.
            val position = it.bindingAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@UserRatingHolder
            onItemClickListener(items.currentList[position].id)
        }
    }

    override fun getItemCount() = items.currentList.size

    override fun onBindViewHolder(holder: UserRatingHolder, position: Int) {
        // getOrNull skips binding rather than throwing if the position is outside currentList.
        items.currentList.getOrNull(position)?.let {
            holder.onBind(it)
            // Background depends on list size, so rows need rebinding when the count changes.
            holder.updateBackground(items.currentList.size, position)
        }
    }

    fun submitData(items: List<RatingUserModel>) {
        this.items.submitList(items)
    }
}
