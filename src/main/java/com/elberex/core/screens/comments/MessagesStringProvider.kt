/*
 * Supplies localized strings for the comments screen from the given Context. It also maps server
 * error codes to user-facing text, falling back to the server's details or a generic error.
 */
package com.elberex.core.screens.comments

import android.content.Context
import com.elberex.core.R
import com.elberex.core.string

class MessagesStringProvider(private val context: Context) {

    fun getAdminString(): String {
        return context.string(R.string.messages_sender_administrator_text)
    }

    fun getUserDeletedString(): String {
        return context.string(R.string.messages_deleted_text)
    }

    fun getNewMessageString(): String {
        return context.string(R.string.messages_unread_messages_hint_text)
    }

    fun getMessageDeletedString(): String {
        return context.string(R.string.common_comments_message_deleted_text)
    }

    fun getAnswerActionString(): String {
        return context.string(R.string.messages_reply_button)
    }

    /**
     * Example: 1007 returns details unchanged, possibly null; 2017 and 20002 share one message. An
     * unmatched code such as 500 returns details if present, else the generic internal-error text.
     */
    fun getErrorText(code: Int, details: String? = null): String? {
        return when (code) {
            1007 ->
                details

            2018 ->
                context.string(R.string.common_comment_not_found_error)

            20001 ->
                context.string(R.string.messages_message_unavailable_error)

            2017,
            20002 ->
                context.string(R.string.messages_comments_unavailable_error)

            else ->
                details ?: context.string(R.string.common_internal_server_error_alert_text)
        }
    }

    fun getHiddenUser(): String {
        return context.string(R.string.common_ugc_complain_hidden_user_placeholder)
    }

    fun getHiddenMessage(): String {
        return context.string(R.string.common_ugc_complain_hidden_message_placeholder)
    }
}
