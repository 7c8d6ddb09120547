/*
 * Turns each upstream emission into a subscription to the message store's added-batch stream.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.reactivex.Observable
import stores.MessageStore

fun <T> Observable<T>.onAddBatch(): Observable<String> {

    return Observable.defer {
        this.flatMap { MessageStore.getInstance().addedBatch }
    }
}
