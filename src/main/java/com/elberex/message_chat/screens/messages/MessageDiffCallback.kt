package com.elberex.message_chat.screens.messages

import androidx.recyclerview.widget.DiffUtil
import com.elberex.message_chat.data.model.MessageModel

/** Messages are the same item by id, and unchanged when every field is equal. */
internal class MessageDiffCallback : DiffUtil.ItemCallback<MessageModel>() {
    override fun areItemsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean = oldItem == newItem
}
