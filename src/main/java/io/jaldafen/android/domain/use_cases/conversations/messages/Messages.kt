package io.jaldafen.android.domain.use_cases.conversations.messages

import stores.MessageStore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import model.MessageLookupResult

/**
 * For every emission of the source, looks up the message with [messageId] among the stored
 * messages and emits it wrapped in a [MessageLookupResult] (empty when no message matches).
 */
internal fun <T> Observable<T>.getMessage(messageId: String): Observable<MessageLookupResult<MessageData>> {
    // defer builds the chain per subscriber, so each subscription re-reads the store.
    return Observable.defer {
        // Every source emission triggers a fresh store read, and a store error terminates the
        // whole stream.
        this.flatMap {
            MessageStore.getInstance()
                .getData()
                .doOnError { Log.d("Observable.getMessages() ", "id = $it") }
                .map {
                    // firstOrNull yields null when data is null, empty or has no matching id, so
                    // the result is wrapped empty rather than failing; with duplicate ids the
                    // first stored match wins.
                    MessageLookupResult(it.data?.firstOrNull { it.id == messageId })
                }.doOnError { Log.e("Observable.getMessages() ", "ERROR: $it") }
        }
    }
}
