package com.elberex.message_chat

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.admin_channel.MessagesDao
import com.elberex.feather.Provides
import com.elberex.message_chat.data.db.MessagesDaoProvider
import com.elberex.objectstore.DaoProvider
import com.elberex.screens.assembly.DependencyContainer

class MessagesFeature : MessagesFeatureApi {
    companion object {
        private inline fun <reified T : Any> instance(): T = BaseApp.getApplication().assembly.getInstance(T::class.java)

        /**
         * The messages module's providers; the api services and stores are built from their @Inject
         * constructors, the messages database is the one @MessagesDao names.
         */
        fun createDependencies() = object : DependencyContainer {

            @Provides
            @MessagesDao
            fun messagesDao(): DaoProvider = instance<MessagesDaoProvider>()
        }
    }
}
