/*
 * Supplies the messages module's default title, read from a localized string resource, and the
 * drawable resource id of its drawer icon.
 */
package com.elberex.message_chat

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class MessagesModuleDescription(id: Int): ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String {
        return context.getString(MessageChatResources.string.messages_screen_title_text)
    }

    override fun getDrawable(): Int {
        return MessageChatResources.drawable.ic_drawer_message
    }
}
