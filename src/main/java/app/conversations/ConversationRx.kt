/*
 * Maps each upstream item to the store's added-conversation stream and merges every resulting
 * conversation downstream.
 */
package app.conversations

import stores.ConversationStore
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable

fun <T> Observable<T>.onCreateConversation(): Observable<DataConversation> {
    return Observable.defer {
        flatMap {
            ConversationStore.getInstance().addedConversation
        }
    }
}
