package conversations

import app.conversations.getConversations
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable

/**
 * The stored conversations for each item of the source (see Observable.getConversations()).
 */
object ConversationLoader {
    fun <T> getConversations(source: Observable<T>): Observable<List<DataConversation>> =
        source.getConversations()
}
