/*
 * Resolves a conversation id to a MessageLookupResult by trying three sources in turn: the list
 * from getConversations, a fresh loadConversations for the current user, and then loadConversation
 * for that single id. Each stage runs only when the one before it finds no conversation with a
 * matching id. Failures are logged and turned into a result wrapping null, so subscribers receive
 * a value instead of an error.
 */
package app.conversations

import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import model.MessageLookupResult
import users.getCurrentUser

fun <T> Observable<T>.getConversation(conversationId: String) : Observable<MessageLookupResult<DataConversation>> =
    Observable.defer { flatMap {
        // The trailing take(1) cuts the whole result to one emission, so later upstream items
        // produce nothing.
        Observable.just(true).getConversations()
            .flatMap { x ->
            x.firstOrNull { a -> a.id == conversationId }.
                let {
                if (it != null)
                    Observable.just(MessageLookupResult(it))
                else {
                    // Not cached: reload the user's conversations, then fall back to loading this one
                    Observable.defer { flatMap {
                        // Only the first list that loadConversations emits is used, and entries
                        // with a null id are dropped before matching.
                        Observable.just(true).getCurrentUser().loadConversations()
                            .doOnError { e -> ErrorLogger.d("Observable.getConversation(conversationId)", "") }
                            .take(1)
                            .flatMap{ conversations ->
                                conversations.filter { v -> v.id != null }.
                                    firstOrNull { a-> a.id == conversationId }.
                                    let {
                                        if (it != null)
                                            Observable.just(MessageLookupResult(it))
                                        else{
                                            // As a last resort, the id itself becomes the source
                                            // item for loadConversation, and only its first
                                            // emission is used.
                                            Observable.just(conversationId).loadConversation()
                                                .doOnError { e -> ErrorLogger.d("Observable.getConversation(conversationId)", "") }
                                                .take(1)
                                                .onErrorReturn { null }
                                                .flatMap { a-> Observable.just(MessageLookupResult(a)) }
                                        }
                                    }
                            }
                            .doOnError { e -> ErrorLogger.e("Observable.getConversation(conversationId)", e) }
                            .onErrorReturn { MessageLookupResult<DataConversation>(null) }
                    } }
                }
            }
        }
    .onErrorReturn { MessageLookupResult<DataConversation>(null) }
    .take(1)
    } }
