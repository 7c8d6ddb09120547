/*
 * Starts a new conversation for the current user, from either text or a file, and emits the new
 * conversation's id. Each upstream item leads to a current-user lookup, a start call through the
 * service locator's library, and then a fetch of the created conversation through getConversation,
 * which is added to ConversationStore. If the start response carries an error or the lookup finds
 * no conversation, the stream emits an empty string instead of an id.
 */
package app.conversations

import stores.ConversationStore
import io.jaldafen.android.core.main.ServiceLocator
import io.reactivex.Observable
import users.getCurrentUser
import java.io.File

/**
 * Newlines are replaced before sending, so "a\nb" is sent as "a<br/>b".
 */
fun <T> Observable<T>.createConversation(textMessage: String) : Observable<String> =
    Observable.defer { flatMap {
        this.getCurrentUser().flatMap { user ->
            ServiceLocator.getService().carrotLib.startConversation(user.id, textMessage.replace("\n", "<br/>"))
                .flatMap { res ->
                    if(res.meta.error == null) {
                        // The id is saved before the lookup runs, so it stays recorded even when
                        // the lookup later yields nothing.
                        ConversationStore.getInstance().saveOpenedConversation(res.data.conversationId)
                        Observable.just(true).getConversation(res.data.conversationId)
                            .flatMap { optionalConversation ->
                                if (optionalConversation.value?.id != null) {
                                    ConversationStore.getInstance().addConversation(optionalConversation.value!!)
                                    Observable.just(optionalConversation.value!!.id)
                                }
                                else
                                    Observable.just("")
                            }
                    }
                    else Observable.just("")
                }
        }
    }
}

fun <T> Observable<T>.createConversation(file: File): Observable<String> = Observable.defer { flatMap {
    this.getCurrentUser().flatMap { user ->
        ServiceLocator.getService().carrotLib
            .startConversation(user.id, file)
            .flatMap { res ->
                if (res.meta.error == null)
                    Observable.just(true).getConversation(res.data.conversationId)
                        .flatMap { optionalConversation ->
                            if (optionalConversation.value != null) {
                                ConversationStore.getInstance().addConversation(optionalConversation.value!!)
                                Observable.just(optionalConversation.value!!.id)
                            } else
                                Observable.just("")
                        }
                else
                    Observable.just("")
            }
    }
}
}
