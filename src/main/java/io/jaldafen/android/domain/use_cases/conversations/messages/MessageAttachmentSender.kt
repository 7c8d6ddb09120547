/*
 * Uploads a message's local attachment file and turns the outcome into the message the stream
 * emits. For each emitted message, the path of its first attachment is sent through the network
 * library's replyFile call. A successful reply builds a "loaded" copy that carries the server's
 * attachment and a shifted creation time. That copy is written into the message's JSON and the
 * conversation's JSON, then stored in ConversationStore and MessageStore in that order. A failed
 * reply goes to onError, which stores a "warning" copy and caches it with the file path so it can
 * be found again.
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import cache.ErrorMessageCache
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.lib.network.responses.base.Meta
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.ReplyFileResponse
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import java.io.File
import java.util.Locale
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject
import stores.ConversationStore
import stores.MessageStore

/*
* Обёртка Observable для отправки message с локальным файлом
* strFakeStart - строка в начале URL
* вводится для того чтобы очищать path до файла и работать уже с ним, а не строкой
* */
fun Observable<MessageData>.sendMessageWithAttachment(strFakeStart: String): Observable<MessageData> {
    // defer builds the chain again for each subscriber, so the timestamps and the store lookups
    // are taken at subscription time rather than when the chain is assembled.
    return Observable.defer {
        // Each emitted message is uploaded in its own inner stream, and the emitted values of
        // these streams are merged.
        flatMap { message ->
            val currentUnixTime = System.currentTimeMillis() / 1000
            // The upload call takes the time as a string of whole seconds.
            val currentUnixTimeInSec = currentUnixTime.toString()

            // The first attachment and its url must be non-null, or the !! throws inside flatMap
            // and the stream ends with an error.
            val attachments = message.attachments
            //Получаем attachment из массива
            var attachmentUrlWithoutFake = attachments?.get(0)?.url!!

            // The check lowercases the url, but the cut below always drops exactly
            // strFakeStart.length characters from the front. For example, strFakeStart "abc" and
            // url "abc/tmp/x.png" give "/tmp/x.png".
            if (attachmentUrlWithoutFake.lowercase(Locale.ROOT).contains(strFakeStart)) {
                val charBeforeStrLength = strFakeStart.length
                attachmentUrlWithoutFake = attachmentUrlWithoutFake.substring(charBeforeStrLength)
            }

            ServiceLocator.service.carrotLib.replyFile(message.conversation,
                File(attachmentUrlWithoutFake),
                message.messageFrom?.id,
                currentUnixTimeInSec)
                .onErrorReturn { throwable ->
                    val responseError = ReplyFileResponse()
                    // Upload errors are turned into a reply with status 400 and the throwable's
                    // message, so they reach the else branch below instead of ending the stream.
                    val meta = Meta()
                    meta.status = 400
                    meta.setError(throwable.message)
                    responseError.setMeta(meta)
                    responseError
                }
                .flatMap {
                    // Success needs both no error text and status 200.
                    if (it.meta.error == null && it.meta.status == 200) {
                        val nowUnixTime = System.currentTimeMillis() / 1000

                        val created = message.created

                        val resultTime =
                            //если time Message пустой use nowUnixTime instead
                            if (created == null) {
                                nowUnixTime.toString()
                            } else {
                                // created must parse as a number of seconds, or toLong throws. For
                                // example, created 1000 and now 1005 give max(1010, 1005) = 1010,
                                // so the loaded message sorts after its original time.
                                val messageTime = created.toLong()
                                //время сообщения: не меньше текущего
                                //и не меньше исходного + 10 сек
                                val calculatedTIme = messageTime + 10
                                max(calculatedTIme, nowUnixTime).toString()
                            }

                        //пришло сообщение с файлом
                        val localAttachment = ArrayList<Attachment>()
                        // The reply carries a single attachment, which replaces every local
                        // attachment of the original message.
                        localAttachment.add(it.data.attachment)

                        val messageData = MessageData()
                        messageData.id = message.id
                        // Only the status, created time and attachments differ from the original,
                        // and every other field is copied over.
                        messageData.status = "LOADED".lowercase(Locale.getDefault())
                        messageData.type = message.type
                        messageData.isFirst = message.isFirst
                        messageData.direction = message.direction
                        messageData.sentVia = message.sentVia
                        messageData.created = resultTime
                        messageData.conversation = message.conversation
                        messageData.body = message.body
                        //подменяем fake file на загруженный attachment
                        messageData.attachments = localAttachment
                        messageData.bodyJson = message.bodyJson
                        messageData.messageFrom = message.messageFrom
                        messageData.messageMetaData = message.messageMetaData
                        messageData.randomId = message.randomId
                        messageData.read = message.read
                        messageData.replyType = message.replyType

                        // change data in sourceJsonData from start
                        val sourceJsonData = message.sourceJsonData
                        // This JSONObject is the original message's own object, edited in place
                        // and then shared with the new copy.
                        if (sourceJsonData != null) {

                            // change status
                            if (sourceJsonData.has("status"))
                                sourceJsonData.remove("status")

                            sourceJsonData.put("status",
                                "LOADED".lowercase(Locale.getDefault()))

                            //change attachments
                            if (localAttachment.isNotEmpty()) {
                                if (sourceJsonData.has("attachments"))
                                    sourceJsonData.remove("attachments")

                                // The attachments array is only rebuilt when there is at least one
                                // server attachment.
                                val jsonArrayAttachments = JSONArray()

                                for (attachment in localAttachment) {
                                    // Each Gson model is serialized to a string and re-parsed as
                                    // an org.json object, so it can be added to the org.json
                                    // array.
                                    val jsonAttachment = Gson().toJson(attachment)

                                    /*
                                    * каждый объект attachment добавляется в массив
                                    * через JSONObject
                                    * */
                                    jsonArrayAttachments.put(JSONObject(jsonAttachment))
                                }

                                sourceJsonData.put("attachments", jsonArrayAttachments)

                            }
                        }

                        messageData.sourceJsonData = sourceJsonData

                        // insert dataConversation with new lastMessage and last update
                        val dataConversation =
                            ConversationStore.getInstance()
                                .getConversationById(message.conversation)

                        // If the conversation is not in the store, only the message is updated.
                        if (dataConversation != null) {
                            dataConversation.partLast = messageData
                            dataConversation.lastUpdate = messageData.created

                            // The conversation JSON is a Gson tree, unlike the message's org.json
                            // object, so part_last is converted through its string form.
                            val sourceJsonConversation = dataConversation.sourceJsonData

                            if (sourceJsonConversation != null) {
                                //change jsonConversation data
                                sourceJsonConversation.remove("part_last")
                                // add new part_last json string
                                if (messageData.sourceJsonData != null) {
                                    val jsonString = messageData.sourceJsonData.toString()
                                    // If the message has no JSON, part_last stays removed.
                                    sourceJsonConversation.add("part_last", JsonParser().parse(jsonString).asJsonObject)
                                    dataConversation.sourceJsonData = sourceJsonConversation
                                }

                                // parts_count is written back as a string, and only when it is
                                // zero or more.
                                if (dataConversation.partsCount != null && dataConversation.partsCount.toInt() >= 0) {
                                    //override parts_count
                                    if (sourceJsonConversation.has("parts_count"))
                                        sourceJsonConversation.remove("parts_count")
                                    sourceJsonConversation.addProperty("parts_count",
                                        dataConversation.partsCount.toString())
                                }

                                //override last_update
                                if (sourceJsonConversation.has("last_update"))
                                    sourceJsonConversation.remove("last_update")

                                // last_update takes the same adjusted time as the message's
                                // created field.
                                sourceJsonConversation.addProperty("last_update",
                                    dataConversation.lastUpdate)
                            }

                            // The conversation is updated before the message.
                            ConversationStore.getInstance()
                                .updateConversation(message.conversation, dataConversation)
                        }

                        MessageStore.getInstance().updateMessage(messageData)
                        Observable.just(messageData)
                    } else {
                        // A failed upload still emits a value, the warning copy, so subscribers
                        // see a message rather than an error.
                        Observable.just(onError(message,
                            attachmentUrlWithoutFake))
                    }
                }
                .doOnError { throwable ->
                    ErrorLogger.e("", throwable.toString())
                    // This records the warning state in the stores and cache, but the error itself
                    // still reaches subscribers.
                    onError(message, attachmentUrlWithoutFake)
                }
        }
    }
}

/**
 * Builds a copy of the message with status "warning", its original created time and its original
 * attachments. It saves this copy to MessageStore, records it in ErrorMessageCache together with
 * the local file path, and returns it. sourceJsonData is not copied, so the copy leaves that field
 * unset.
 */
private fun onError(
        messageData: MessageData,
        filePath: String
): MessageData {
    val messageDataBack = MessageData()
    messageDataBack.id = messageData.id
    messageDataBack.status = "WARNING".lowercase(Locale.ROOT)
    messageDataBack.type = messageData.type
    messageDataBack.isFirst = messageData.isFirst
    messageDataBack.direction = messageData.direction
    messageDataBack.sentVia = messageData.sentVia
    messageDataBack.created = messageData.created
    messageDataBack.conversation = messageData.conversation
    messageDataBack.body = messageData.body
    messageDataBack.attachments = messageData.attachments
    messageDataBack.bodyJson = messageData.bodyJson
    messageDataBack.messageFrom = messageData.messageFrom
    messageDataBack.messageMetaData = messageData.messageMetaData
    messageDataBack.randomId = messageData.randomId
    messageDataBack.read = messageData.read
    messageDataBack.replyType = messageData.replyType

    MessageStore.getInstance().updateMessage(messageDataBack)

    // The path saved here is the one after the prefix cut, which is the same path that was given
    // to the upload.
    ErrorMessageCache.saveErrorMessage(messageDataBack, filePath)

    return messageDataBack
}
