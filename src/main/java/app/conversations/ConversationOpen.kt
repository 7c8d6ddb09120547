/*
 * For each upstream item, emits true after marking the conversation as opened in the store and
 * clearing its notifications. Errors from those calls are logged and then passed downstream.
 */
package app.conversations

import stores.ConversationStore
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.presentation.mvp.notifications.NotificationCenter
import io.reactivex.Observable

fun <T> Observable<T>.openConversation(id: String?): Observable<Boolean> {
    val tag = "Observable.openConversation()"
    return Observable.defer {
        flatMap {
            Observable.just(true).doOnNext {
                // A null id is passed as an empty string to both the store and the notification
                // center.
                val conversationId = id ?: ""
                ConversationStore.getInstance().saveOpenedConversation(conversationId)
                NotificationCenter.getInstance().clearNotifications(conversationId)
            }.doOnError { e -> Log.e(tag, e) }
        }
    }
}
