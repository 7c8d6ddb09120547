/*
 * Wires the chat library together and exposes its calls. setup builds the component graph, the
 * auth interceptor and the ServiceLocator entry, and it must run before any other member, because
 * the stores, socket and current user are all reached through libComponents. auth signs the user
 * in, stores the user, connects the WebSocket and loads conversations; socket events are then
 * routed to the message, conversation and pop-up steps. Outgoing messages first enter the message
 * store as local copies with status sending and a random id, and the send steps then replace them
 * or mark them warning. logout clears the background subscriptions collected in one
 * CompositeDisposable.
 */
package io.jaldafen.android.lib

import android.content.Context
import app.conversations.createConversation
import app.conversations.getConversation
import app.conversations.loadConversations
import app.conversations.openConversation
import app.model.SocketMessage
import app.socket.ReconnectReason
import cache.ErrorMessageCache
import com.google.gson.Gson
import core.SettingsHolder
import di.ApiModule
import di.ContextModule
import di.DaggerLibComponent
import di.GsonModule
import di.LibComponent
import di.RepositoryModule
import di.RetrofitModule
import di.WssServiceModule
import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.core.util.files.download_files.LocalFileUrls
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.addNewMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessages
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessageWithAttachment
import io.jaldafen.android.domain.use_cases.popup.saveNewPopUp
import io.jaldafen.android.lib.models.UserConversations
import io.jaldafen.android.lib.models.UserProperty
import io.jaldafen.android.lib.network.responses.auth.AuthData
import io.jaldafen.android.lib.network.responses.base.Meta
import io.jaldafen.android.lib.network.responses.base.NetworkResponse
import io.jaldafen.android.lib.network.responses.conversation.ConversationResponse
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.conversation.StartConversationResponse
import io.jaldafen.android.lib.network.responses.messages.Attachment
import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessageFrom
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.lib.network.responses.messages.ReplyFileResponse
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URLConnection
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import model.MessageLookupResult
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import preferences.PreferenceStore
import stores.ConversationStore
import stores.MessageStore

/**
 * The chat library: set up once with the app's keys, then signs the user in, keeps the user's
 * conversations and the open one's messages (stores), sends and removes messages, and receives
 * new ones over the WebSocket.
 */
class CarrotLib private constructor(
    private val api: CarrotApi,
    private val appId: String,
    private val userAuthKey: String,
) {
    /**
     * Holds the background subscriptions: the conversation load, mark-read calls and the socket
     * listener. logout can cancel them all at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current socket listener is kept so a later sign-in can take it out of disposables, which
     * also disposes it, before subscribing again.
     */
    private var socketSubscription: Disposable? = null

    // ---- server calls -------------------------------------------------------------------------

    fun getConversations(userId: String): Observable<UserConversations> = api.getConversations(userId)

    fun getConversation(conversationId: String): Observable<ConversationResponse> = api.getConversation(conversationId)

    /** The same as [getConversation], under the name the new-message step calls. */
    fun getConservation(conversationId: String): Observable<ConversationResponse> = getConversation(conversationId)

    fun startConversation(userId: String, text: String): Observable<StartConversationResponse> =
        api.startConversation(userId, text)

    fun startConversation(userId: String, file: File): Observable<StartConversationResponse> =
        api.startConversation(userId, filePart(file))

    /**
     * When after is null, Retrofit leaves it out of the query, so the first page is requested.
     */
    fun getMessages(conversationId: String, after: String? = null): Observable<MessagesResponse> =
        api.getMessages(conversationId, after)

    /**
     * A null sender id is sent as an empty text part. created is the Unix time in seconds as text,
     * as sendMessageWithAttachment passes it.
     */
    fun replyFile(conversationId: String, file: File, fromId: String?, created: String): Observable<ReplyFileResponse> =
        api.replyFile(conversationId, (fromId ?: "").toRequestBody(TEXT), created.toRequestBody(TEXT), filePart(file))

    // ---- the user -----------------------------------------------------------------------------

    /**
     * Signs the user in (an anonymous one when userId is null), then connects the WebSocket and
     * loads the user's conversations.
     */
    fun auth(userId: String?): Observable<AuthData> =
        api.auth(appId, userId, userId?.let { hmacSha256(userAuthKey, it) })
            .map { response ->
                response.meta?.error?.let { throw IllegalStateException(it) }
                // An error in meta, or an answer with no data, becomes a stream error, so doOnNext
                // below runs only for a real user.
                response.data ?: throw IllegalStateException("no user in the auth answer")
            }
            .doOnNext { user ->
                libComponents.userRep.setCurrentUser(user)
                connectSocket(user)
                // Only the first conversations emission is taken. The subscription lives in
                // disposables so logout can cancel it, and a failure is logged without failing
                // auth.
                disposables.add(Observable.just(user).loadConversations().take(1)
                    .subscribe({}, { e -> ErrorLogger.e(TAG, e) }))
            }

    /**
     * The properties go as one JSON string made by the library's Gson, and checked() turns a meta
     * error into a stream error.
     */
    fun setUserProperties(properties: List<UserProperty>): Observable<NetworkResponse> =
        currentUser().flatMap { user ->
            api.setProperties(user.id, libComponents.gson.toJson(properties)).map { it.checked() }
        }

    /**
     * Signs the user out: the socket is closed and the stores are emptied.
     */
    fun logout() {
        // Subscriptions are cancelled first, so the socket listener and the pending loads stop
        // before the stores are emptied below.
        disposables.clear()
        libComponents.wssService.disconnect(ReconnectReason.DEINIT)
        libComponents.userRep.clear()
        ConversationStore.getInstance().clear()
        MessageStore.getInstance().clear()
        ErrorMessageCache.clear()
        PreferenceStore.saveString(libComponents.context, "TAG_$appId", "")
        PreferenceStore.saveString(libComponents.context, "TIME_$appId", "")
    }

    /**
     * Unread messages over all the user's conversations, then every change of that number.
     */
    fun unreadCount(): Observable<Int> = ConversationStore.getInstance().unreadCount()

    // ---- conversations ------------------------------------------------------------------------

    fun createConversation(text: String): Observable<String> = Observable.just(true).createConversation(text)

    fun createConversation(file: File): Observable<String> = Observable.just(true).createConversation(file)

    /**
     * Opens the conversation: it is marked read and its messages are loaded into MessageStore.
     * The result is empty when the conversation or its messages can't be had.
     */
    fun openConversation(conversationId: String): Observable<MessageLookupResult<MessagesResponse>> {
        // The cursor is reset so one left by another conversation isn't reused; getMessages sets
        // it again from the first page.
        MessageStore.getInstance().currentAfter = null
        return Observable.just(true).openConversation(conversationId)
            .getConversation(conversationId)
            .flatMap { found ->
                val conversation = found.value
                // A missing conversation yields an empty result, with no mark-read and no message
                // request.
                if (conversation == null) Observable.just(MessageLookupResult<MessagesResponse>(null))
                else {
                    // The conversation is marked read locally before its messages are fetched, and
                    // the server call runs in the background.
                    markRead(conversation)
                    Observable.just(conversation).getMessages()
                }
            }
    }

    fun closeConversation() {
        ConversationStore.getInstance().closeOpenedConversation()
    }

    /**
     * Loads the page before the messages on screen; false when there is none.
     */
    fun loadOlderMessages(conversationId: String): Observable<Boolean> {
        // With no stored cursor, no older page is known, so false goes out without a request.
        val after = MessageStore.getInstance().currentAfter ?: return Observable.just(false)
        return api.getMessages(conversationId, after).map { response ->
            response.meta?.error?.let { throw IllegalStateException(it) }
            // The cursor is overwritten even with null, so the last page ends paging. For example,
            // cursor c1 loads a page whose nextAfter is null, and the next call emits false at
            // once.
            MessageStore.getInstance().currentAfter = response.meta?.nextAfter
            val page = LocalFileUrls.replaceFilesLocalUrl(response)
            // A page without data adds an empty batch and still emits true.
            MessageStore.getInstance().addBatch(conversationId, page.data ?: emptyList())
            true
        }
    }

    // ---- messages -----------------------------------------------------------------------------

    /**
     * Shows the message at once (status "sending"), then sends it; see sendLocalMessage.
     */
    fun sendMessage(conversationId: String, text: String): Observable<MessageData> =
        currentUser().flatMap { user ->
            val message = localMessage(conversationId, user, text)
            // The local copy enters the store before the request so it shows at once. Its randomId
            // is also sent with the reply.
            MessageStore.getInstance().replaceMessageTyping(message)
            sendLocalMessage(message)
        }

    /**
     * Sends a text message made on the device. The server's copy replaces it in MessageStore and
     * becomes its conversation's last message (as a new message from the socket would); on
     * failure it is marked "warning" and kept in ErrorMessageCache to be sent again when the
     * conversation is next loaded.
     */
    fun sendLocalMessage(message: MessageData): Observable<MessageData> =
        api.reply(message.conversation, message.messageFrom?.id, message.body, message.randomId)
            .flatMap { response ->
                response.meta?.error?.let { throw IllegalStateException(it) }
                // Meta errors and a missing message become stream errors here, so they reach
                // onErrorReturn below just as network failures do.
                val sent = response.data ?: throw IllegalStateException("no message in the reply answer")
                // The server copy goes through addNewMessage, which updates its conversation and
                // the message store and then emits it.
                Observable.just(true).addNewMessage(sent)
            }
            .onErrorReturn { e ->
                ErrorLogger.e(TAG, e)
                // Any failure, whether from the network or the server, is swallowed. The local
                // message object itself is set to warning, stored, cached with an empty file path
                // and emitted as a normal item.
                message.status = STATUS_WARNING
                MessageStore.getInstance().updateMessage(message)
                ErrorMessageCache.saveErrorMessage(message, "")
                message
            }

    /**
     * Shows the file message at once (status "sending", the local file as its attachment), then
     * uploads it with sendMessageWithAttachment.
     */
    fun sendFile(conversationId: String, file: File): Observable<MessageData> =
        currentUser().flatMap { user ->
            val message = localMessage(conversationId, user, "")
            // The attachment URL is the local path behind LOCAL_PREFIX, and
            // sendMessageWithAttachment strips that prefix again to find the file to upload.
            message.attachments = listOf(
                Attachment(LocalFileUrls.LOCAL_PREFIX + file.path, file.name, file.length(), mimeType(file))
            )
            MessageStore.getInstance().replaceMessageTyping(message)
            Observable.just(message).sendMessageWithAttachment(LocalFileUrls.LOCAL_PREFIX)
        }

    /**
     * Removes a message: a failed one that never reached the server only on the device, any other
     * on the server too. Emits true when it was removed.
     */
    fun removeMessage(message: MessageData): Observable<Boolean> {
        val id = message.id
        // removeErrorMessage is always called first, so the cache entry is dropped even when there
        // is no id. The message is deleted only on the device when it was cached as failed or
        // never got a server id.
        if (ErrorMessageCache.removeErrorMessage(message) || id == null) {
            // Local messages are removed by randomId when present, else by id. For example, a
            // failed text with randomId r and no id is removed as r.
            MessageStore.getInstance().removeMessage(message.randomId ?: id ?: "")
            return Observable.just(true)
        }
        // Otherwise the server delete must succeed, with checked throwing on a meta error, before
        // the store removes the message by id.
        return api.removeMessage(message.conversation, id).map { response ->
            response.checked()
            MessageStore.getInstance().removeMessage(id)
            true
        }
    }

    // ---- inside -------------------------------------------------------------------------------

    private fun currentUser(): Observable<AuthData> = libComponents.userRep.getCurrentUser()

    private fun markRead(conversation: DataConversation) {
        // A conversation with no unread messages is left alone, and no request is sent.
        if (conversation.unreadPartsCount == 0) return
        conversation.unreadPartsCount = 0
        // The zero is also written into the Gson source JSON so that JSON agrees with the field.
        conversation.sourceJsonData?.addProperty("unread_parts_count", 0)
        ConversationStore.getInstance().updateConversation(conversation.id, conversation)
        // The local count is already zero whether this call succeeds or fails; a failure is only
        // logged.
        disposables.add(api.markRead(conversation.id).subscribe({}, { e -> ErrorLogger.e(TAG, e) }))
    }

    private fun connectSocket(user: AuthData) {
        val wss = libComponents.wssService
        // A listener from an earlier sign-in is removed, so events aren't handled by two
        // subscribers.
        socketSubscription?.let { disposables.remove(it) }
        disposables.add(wss.messages.subscribe({ onSocketMessage(it) }, { e -> ErrorLogger.e(TAG, e) })
            .also { socketSubscription = it })
        wss.connect(user.id, user.token)
    }

    /**
     * conversation_reply: a new message; conversation_part_removed: {"id", "conversation"} of a
     * removed message; conversation_assigned: a conversation an operator took; popup: a pop-up.
     */
    private fun onSocketMessage(message: SocketMessage) {
        // Events without data are dropped.
        val data = message.data ?: return
        val gson: Gson = libComponents.gson
        val onError = { e: Throwable -> ErrorLogger.e(TAG, e) }
        when (message.event) {
            // Each event starts its own subscription, which isn't kept in disposables; errors are
            // only logged.
            EVENT_NEW_MESSAGE ->
                Observable.just(true).addNewMessage(gson.fromJson(data, MessageData::class.java))
                    .subscribe({}, onError)
            // Only id is read from the payload. A missing id does nothing.
            EVENT_REMOVED_MESSAGE ->
                data.asJsonObject.get("id")?.asString?.let { MessageStore.getInstance().removeMessage(it) }
            EVENT_ASSIGNED ->
                ConversationStore.getInstance().assignConversation(gson.fromJson(data, DataConversation::class.java))
            // A pop-up that parses to null is skipped; any other is stored through saveNewPopUp.
            EVENT_POPUP ->
                gson.fromJson(data, PopUpMessage::class.java)?.let { popUp ->
                    Observable.just(popUp).saveNewPopUp().subscribe({}, onError)
                }
        }
    }

    /**
     * Builds the local copy of an outgoing message. It has a fresh randomId but no id, which is
     * what removeMessage uses to choose a device-only delete. created is the Unix time in seconds.
     */
    private fun localMessage(conversationId: String, user: AuthData, body: String): MessageData =
        MessageData().apply {
            randomId = UUID.randomUUID().toString()
            conversation = conversationId
            this.body = body
            status = STATUS_SENDING
            type = "reply_user"
            direction = "u2a"
            created = (System.currentTimeMillis() / 1000).toString()
            messageFrom = MessageFrom(user.id, null, null, "user")
            read = true
        }

    /**
     * Turns a meta error into an exception so the caller's stream fails; an answer without meta
     * passes through.
     */
    private fun NetworkResponse.checked(): NetworkResponse {
        meta?.error?.let { throw IllegalStateException(it) }
        return this
    }

    companion object {
        private const val TAG = "CarrotLib"
        private val TEXT = "text/plain".toMediaTypeOrNull()
        const val STATUS_SENDING = "sending"
        const val STATUS_WARNING = "warning"
        const val EVENT_NEW_MESSAGE = "conversation_reply"
        const val EVENT_REMOVED_MESSAGE = "conversation_part_removed"
        const val EVENT_ASSIGNED = "conversation_assigned"
        const val EVENT_POPUP = "popup"

        /**
         * The library's component, made by setup().
         */
        lateinit var libComponents: LibComponent

        /**
         * Sets the library up with the app's keys and the chat server's address (REST base url
         * ending in "/"; the WebSocket is at the same address plus "ws", on ws/wss).
         */
        @JvmStatic
        fun setup(context: Context, apiKey: String, appId: String, userAuthKey: String, apiUrl: String): CarrotLib {
            // The repository is built before the component so the interceptor can read the
            // signed-in user's token from it.
            val userRepository = repository.UserRepository()
            val authInterceptor = Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("X-Api-Key", apiKey)
                    .header("X-App-Id", appId)
                // The Bearer header is added only while a user with a token is stored. Before
                // auth, requests carry just the two key headers.
                userRepository.currentUserOrNull()?.token?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            // libComponents is lateinit, so reading it before this assignment throws.
            libComponents = DaggerLibComponent.builder()
                .contextModule(ContextModule(context.applicationContext))
                .gsonModule(GsonModule())
                .repositoryModule(RepositoryModule(userRepository))
                .apiModule(ApiModule())
                .retrofitModule(RetrofitModule(apiUrl, GsonModule.createGson(), authInterceptor))
                .wssServiceModule(WssServiceModule(socketUrl(apiUrl), appId))
                .build()
            // The pop-up image saving reads appId from SettingsHolder, so the settings are set
            // here.
            SettingsHolder.getInstance().setSettings(SettingsHolder.Settings(apiKey, appId))
            val lib = CarrotLib(libComponents.carrotApi, appId, userAuthKey)
            // getInstance reads the library back through ServiceLocator, as the use-case functions
            // do.
            ServiceLocator.init(lib)
            return lib
        }

        @JvmStatic
        fun getInstance(): CarrotLib = ServiceLocator.getService().carrotLib

        /**
         * Only a leading http is swapped, ignoring case, and ws is appended. For example, an https
         * base ending in /api/ becomes a wss address ending in /api/ws.
         */
        private fun socketUrl(apiUrl: String): String =
            apiUrl.replaceFirst(Regex("^http", RegexOption.IGNORE_CASE), "ws") + "ws"

        /**
         * The file goes under the form field named file, with a type guessed from its name.
         */
        private fun filePart(file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mimeType(file).toMediaTypeOrNull()))

        /**
         * The type is guessed from the file name alone, falling back to application/octet-stream
         * when the extension is unknown.
         */
        private fun mimeType(file: File): String =
            URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

        private fun hmacSha256(key: String, value: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
            // Key and value are encoded as UTF-8. Each MAC byte is printed as two lower-case hex
            // digits, so the 32-byte MAC gives 64 characters.
            return mac.doFinal(value.toByteArray()).joinToString("") { String.format(Locale.ROOT, "%02x", it) }
        }
    }
}
