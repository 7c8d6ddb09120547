/*
 * Loads a conversation's messages through the network library and wraps them in a lookup result.
 * The result is empty whenever the id is missing or the response meta is absent or carries an
 * error. On success it saves the paging cursor and the response in the shared message store and
 * rewrites file URLs to local ones. It also resends the messages the outbox marks as failed for
 * that conversation.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.core.util.files.download_files.LocalFileUrls
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import outbox.MessageSender
import outbox.PendingMessages
import model.MessageLookupResult
import stores.MessageStore

fun Observable<DataConversation>.getMessages(): Observable<MessageLookupResult<MessagesResponse>> {

    // Deferring builds the chain for each subscriber at subscription time rather than when
    // getMessages is called.
    return Observable.defer {
        this.flatMap { conversation ->

            if (conversation.id == null) {

                // A null id emits a null-wrapped result instead of an error, so subscribers must
                // check the result's content.
                return@flatMap Observable.just(MessageLookupResult<MessagesResponse>(null))
            }

            ServiceLocator.getService().carrotLib.getMessages(
                    conversation.id
                )
                    .flatMap { messageResponse ->

                        val meta = messageResponse.meta

                        if (meta == null) {
                            ErrorLogger.e("", "Error Get messages: messageResponse.meta is NULL")
                            return@flatMap Observable.just(
                                    MessageLookupResult<MessagesResponse>(null)
                            )
                        }
                        if (meta.error != null) {
                            ErrorLogger.e("", "Error Get messages: " + meta.error)
                            return@flatMap Observable.just(MessageLookupResult<MessagesResponse>(null))
                        }
                        // The cursor is only overwritten when present, so a page without nextAfter
                        // leaves the previous cursor in place.
                        if (meta.nextAfter != null) {
                            MessageStore.getInstance().currentAfter = meta.nextAfter
                        }
                        val response = LocalFileUrls.replaceFilesLocalUrl(messageResponse)

                        /// Send error messages
                        val errorMessages = PendingMessages.getErrorMessages(conversation.id)
                        if (errorMessages.isNotEmpty()) {
                            MessageSender.sendErrorMessages(errorMessages)
                        }
                        // The store keeps the URL-rewritten response, which is the same one
                        // emitted below.
                        MessageStore.getInstance().data = response

                        Observable.just(MessageLookupResult(response))
                    }
        }
    }

}
