/*
 * Applies an incoming message to the cached conversation list. For each upstream emission it takes
 * the first conversation-list emission and finds the message's conversation. Unless that
 * conversation's last part already is this message, it bumps the unread and part counts, replaces
 * the last part, last admin and raw JSON, and saves the conversation to the conversation store.
 * When the conversation is not cached, it fetches it over the network in a separate subscription
 * and adds it if it has an id. In both cases the message replaces its typing entry in the message
 * store, and the message itself is emitted downstream.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import conversations.ConversationLoader
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.reactivex.Observable
import stores.ConversationStore
import stores.MessageStore

fun <T> Observable<T>.addNewMessage(message: MessageData): Observable<MessageData> {

    return Observable.defer {
        this.flatMap { _ ->

            ConversationLoader.getConversations(Observable.just(true))
                    .take(1)
                    .doOnNext { conversations ->

                        val conversation = conversations!!.firstOrNull { x -> x != null && x.id == message.conversation }

                        if (conversation != null) {
                            //// update conversations

                            val partLast = conversation.partLast

                            // The parts match when any non-null id or randomId of the last part
                            // equals the message's id or randomId. For example, a last part with
                            // only randomId r matches a server message with id 5 and randomId r.
                            val isEqualsPartLast = if (partLast != null)
                                    listOfNotNull(partLast.id, partLast.randomId).intersect(listOf(message.id, message.randomId)).isNotEmpty()
                                    else false

                            /// Skip the update when the last part is already this message
                            if (partLast == null || !isEqualsPartLast) {

                                // The unread count grows only when this conversation is not the
                                // one currently open.
                                conversation.unreadPartsCount = if (ConversationStore.getInstance().openedConversationId == conversation.id) {
                                    conversation.unreadPartsCount
                                } else {
                                    conversation.unreadPartsCount + 1
                                }

                                //// увеличить количество частей
                                conversation.partsCount = conversation.partsCount + 1

                                conversation.lastUpdate = message.created

                                conversation.partLast = message

                                //// обновить last_admin
                                conversation.lastAdmin = message.messageFrom

                                // The raw JSON copy, when present, gets the same part_last and
                                // last_admin values as the typed fields, so both stay in step.
                                conversation.sourceJsonData?.let { sourceJsonData ->

                                    sourceJsonData.remove("part_last")
                                    sourceJsonData.add("part_last", JsonParser().parse(message.sourceJsonData.toString()).asJsonObject)

                                    sourceJsonData.remove("last_admin")
                                    sourceJsonData.add("last_admin", JsonParser().parse(Gson().toJson(message.messageFrom)).asJsonObject)

                                    conversation.sourceJsonData = sourceJsonData
                                }

                                ConversationStore.getInstance().updateConversation(message.conversation, conversation)
                            }

                        } else {
                            // This fetch is fire-and-forget: its errors are dropped, and the
                            // message is emitted before the fetch completes.
                            ServiceLocator.getService().carrotLib.getConservation(message.conversation)
                                .doOnNext { conversationResponse ->
                                    val data = conversationResponse.data
                                    if (data != null && data.id != null) {
                                        ConversationStore.getInstance().addConversation(data)
                                    }
                                }
                                .doOnError { _ ->

                                }
                                .subscribe()
                        }

                        /// удаляем из typing
                        /// добавляем сообщение в типнг
                        MessageStore.getInstance().replaceMessageTyping(message)

                    }
                    .doOnError { error -> Log.e("Observable.addNewMessage()", error.toString()) }
                    .flatMap {
                        Observable.just(message)
                    }

        }
    }
}
