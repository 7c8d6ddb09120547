/*
 * Shows org-structure users in a paged list and turns taps into user, phone or email callbacks.
 * Each holder wires its listeners once and reports only which part was tapped. The adapter then
 * looks up the item at the holder's current position and forwards that item's id, phone or email.
 * A null item binds as a blank row and its taps do nothing.
 */
package com.ixvator.orgstructure.ui.user_list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.orgstructure.R_2
import com.ixvator.orgstructure.data.model.OrgStructureUserListItemModel
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.setImage

class OrgStructureUsersAdapter(
    private val onUserClick: (userId: Int) -> Unit,
    private val onPhoneClick: (phone: String) -> Unit,
    private val onEmailClick: (email: String) -> Unit,
) : PagedAdapter<Int, OrgStructureUserListItemModel, OrgStructureUsersAdapter.UserViewHolder>(
    OrgStructureUsersAdapter.OrgStructureUserListDiffCallback()
) {

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_org_structure_user, parent, false)
        ) { holder, action ->
            val item = getItem(holder.bindingAdapterPosition) ?: return@UserViewHolder
            when (action) {
                is UserViewHolder.Action.Email -> onEmailClick(item.email ?: return@UserViewHolder)
                is UserViewHolder.Action.Phone -> onPhoneClick(item.phone ?: return@UserViewHolder)
                is UserViewHolder.Action.User -> onUserClick(item.id)
            }
        }
    }

    class OrgStructureUserListDiffCallback :
        DiffUtil.ItemCallback<OrgStructureUserListItemModel>() {
        /**
         * Rows count as the same when their ids match, so an edited user is redrawn in place
         * rather than removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: OrgStructureUserListItemModel, newItem: OrgStructureUserListItemModel): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: OrgStructureUserListItemModel, newItem: OrgStructureUserListItemModel): Boolean =
            oldItem == newItem
    }

    class UserViewHolder(
        view: View,
        onClick: (holder: UserViewHolder, action: Action) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        private val name: TextView = view.findViewById(R_2.id.title)
        private val image: ImageView = view.findViewById(R_2.id.image)
        private val phone: View = view.findViewById(R_2.id.phone)
        private val email: View = view.findViewById(R_2.id.email)

        /**
         * The listeners are set once per holder and reused across rebinds, which is why they pass
         * the holder and not an item.
         */
        init {
            itemView.setOnClickListener { onClick.invoke(this, Action.User()) }
            phone.setOnClickListener { onClick.invoke(this, Action.Phone()) }
            email.setOnClickListener { onClick.invoke(this, Action.Email()) }
        }

        fun bind(item: OrgStructureUserListItemModel?) {
            name.text = item?.name
            image.setImage(
                image = item?.image,
                placeHolderResId = R_2.drawable.ic_avatar_dark
            )
            // Only null hides a button; an empty string still shows it.
            phone.isVisible = item?.phone != null
            email.isVisible = item?.email != null
        }

        /**
         * The subclasses carry no data, since the adapter checks only their type.
         */
        sealed class Action {
            class User : Action()
            class Phone : Action()
            class Email : Action()
        }
    }
}
