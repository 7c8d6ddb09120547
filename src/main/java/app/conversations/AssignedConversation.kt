/*
 * For each upstream item, subscribes to the store's assigned conversations and passes on only
 * those whose id equals conversationId.
 */
package app.conversations

import stores.ConversationStore
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable

fun <T> Observable<T>.assignedConversation(conversationId: String): Observable<DataConversation> {
    return Observable.defer { flatMap {
        ConversationStore.getInstance().assignedConversation().filter { x -> x.id == conversationId } }
    }
}
