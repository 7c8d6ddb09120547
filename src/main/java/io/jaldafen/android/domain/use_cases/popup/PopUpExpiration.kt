package io.jaldafen.android.domain.use_cases.popup

import core.PopUpRepository
import io.reactivex.Observable

/**
 * Upstream items only act as triggers, so their type T is ignored and only expiration strings come
 * out.
 */
fun <T> Observable<T>.expirationSubscribe(): Observable<String> {
    return Observable.defer {

        // flatMap keeps earlier expiration streams subscribed, so each upstream item adds another
        // one.
        this.flatMap {
            // Each upstream item is switched to the pop-up expiration stream
            PopUpRepository.expirationObservable()
        }
    }
}
