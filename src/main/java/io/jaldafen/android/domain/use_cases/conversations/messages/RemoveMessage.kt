/*
 * Maps each upstream emission to the message store's removed-message stream and emits only the
 * value of each removed entry.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import stores.MessageStore

fun <T> Observable<T>.onRemoveMessage(): Observable<MessageData> {

    return Observable.defer {
        this.flatMap {
            MessageStore.getInstance().getRemovedMessage().map { tuple -> tuple.value }
        }
    }

}
