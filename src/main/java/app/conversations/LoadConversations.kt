package app.conversations

import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.lib.network.responses.auth.AuthData
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import stores.ConversationStore

/**
 * For each upstream item, the stored conversations, then every change of them.
 */
fun <T> Observable<T>.getConversations(): Observable<List<DataConversation>> =
    Observable.defer { flatMap { ConversationStore.getInstance().conversations } }

/**
 * For each user, loads the user's conversations from the server and stores them.
 */
fun Observable<AuthData>.loadConversations(): Observable<List<DataConversation>> =
    Observable.defer {
        flatMap { user ->
            ServiceLocator.getService().carrotLib.getConversations(user.id)
                .map { response ->
                    val error = response.meta?.error
                    if (error != null) throw IllegalStateException(error)
                    val conversations = response.conversations ?: emptyList()
                    ConversationStore.getInstance().setConversations(conversations)
                    conversations
                }
        }
    }

/**
 * For each conversation id, loads that conversation from the server.
 */
fun Observable<String>.loadConversation(): Observable<DataConversation> =
    Observable.defer {
        flatMap { conversationId ->
            ServiceLocator.getService().carrotLib.getConversation(conversationId)
                .map { response ->
                    response.data ?: throw IllegalStateException(response.meta?.error ?: "no conversation $conversationId")
                }
        }
    }
