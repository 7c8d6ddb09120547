/*
 * Shows a user row with the name text and avatar image from an ItemModel.User, and passes taps on
 * the whole row to the click callback along with this holder.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView

import com.elberex.core.view.image.ElberexImageView
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

class UserViewHolder(
    view: View,
    clickListener: (UserViewHolder) -> Unit,
) : EmptyViewHolder(view) {

    private val name: TextView = view.findViewById(R.id.name)
    private val avatar: ElberexImageView = view.findViewById(R.id.avatar)

    init {
        view.setOnClickListener { clickListener(this) }
    }

    override fun bind(item: ItemModel) {
        // Any other ItemModel leaves the views unchanged.
        with((item as? ItemModel.User) ?: return) {
            this@UserViewHolder.name.text = this.name
            this@UserViewHolder.avatar.setImage(this.avatar)
        }
    }
}
