/*
 * Returns the localized subject choices for a support message as a new array on each call. The
 * order is fixed: support, other, report bug, new feature, delete account, suggest improvement.
 */
package com.elberex.message_chat.data

import android.content.Context
import com.elberex.message_chat.MessageChatResources
import javax.inject.Inject

class SupportSubjectProvider @Inject constructor(private val context: Context) {

    /**
     * Index positions follow this listing order, so reordering the entries changes which subject
     * each index means.
     */
    fun get(): Array<String> {
        return arrayOf(
            context.getString(MessageChatResources.string.messages_subject_support_text),
            context.getString(MessageChatResources.string.messages_subject_other_text),
            context.getString(MessageChatResources.string.messages_subject_report_bug_text),
            context.getString(MessageChatResources.string.messages_subject_new_feature_text),
            context.getString(MessageChatResources.string.messages_subject_delete_account_text),
            context.getString(MessageChatResources.string.messages_subject_suggest_improvement_text)
        )
    }
}
