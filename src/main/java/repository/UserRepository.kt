package repository

import io.jaldafen.android.lib.network.responses.auth.AuthData
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The chat user signed in on the chat server (set after auth, cleared on logout).
 */
class UserRepository {
    @Volatile
    private var user = BehaviorSubject.create<AuthData>()

    fun setCurrentUser(user: AuthData) {
        this.user.onNext(user)
    }

    fun clear() {
        user = BehaviorSubject.create()
    }

    /**
     * The current user once; waits until one is set.
     */
    fun getCurrentUser(): Observable<AuthData> = Observable.defer { user.take(1) }

    fun currentUserOrNull(): AuthData? = user.value
}
