/*
 * Opens the local "messages" database through BaseDaoProvider, handing it a version number and the
 * three classes it stores as tables.
 */
package com.elberex.message_chat.data.db

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.message.MessageTagTable
import com.elberex.core.data.message.MessagesIsNewBean
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The database of the company's messages (the one @MessagesDao names): messages, their is-new marks and tags. */
@Singleton
class MessagesDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "messages", null, DATABASE_VERSION) {

    /**
     * The message rows, their is-new marks and their tags are the tables the base opens this
     * database with.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        MessageBean::class.java,
        MessagesIsNewBean::class.java,
        MessageTagTable::class.java
    )

    companion object {
        // Given to the base constructor as the schema version.
        const val DATABASE_VERSION = 1
    }
}
