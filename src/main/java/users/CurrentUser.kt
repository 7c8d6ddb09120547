package users

import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.lib.network.responses.auth.AuthData
import io.reactivex.Observable

/**
 * For each upstream item, the signed-in chat user (once it is set).
 */
fun <T> Observable<T>.getCurrentUser(): Observable<AuthData> =
    Observable.defer { flatMap { ServiceLocator.getLibComponent().userRep.getCurrentUser() } }
