package stores

import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The messages of the open conversation, oldest first, with the cursor of the older page and
 * streams of the pages added and the messages removed.
 */
class MessageStore private constructor() {

    private val lock = Any()
    private val dataSubject = BehaviorSubject.create<MessagesResponse>()
    private val batchSubject = PublishSubject.create<String>().toSerialized()
    private val removedSubject = PublishSubject.create<IndexedValue<MessageData>>().toSerialized()

    /**
     * Cursor of the older page (meta.next_after of the last page loaded); null when there is none.
     */
    var currentAfter: String? = null

    /**
     * Setting it replaces the messages on screen (a freshly loaded conversation).
     */
    var data: MessagesResponse?
        @JvmName("getDataValue") get() = dataSubject.value
        set(value) {
            synchronized(lock) {
                if (value != null) dataSubject.onNext(value)
            }
        }

    /**
     * The messages on screen, then every change of them.
     */
    fun getData(): Observable<MessagesResponse> = dataSubject

    /**
     * The conversation id, each time an older page was added.
     */
    val addedBatch: Observable<String>
        get() = batchSubject

    /**
     * Each removed message with the place it had in the list.
     */
    fun getRemovedMessage(): Observable<IndexedValue<MessageData>> = removedSubject

    /**
     * Adds an older page in front of the messages on screen.
     */
    fun addBatch(conversationId: String, messages: List<MessageData>) {
        change { list ->
            val known = list.map { it.id }.toSet()
            list.addAll(0, messages.filter { it.id == null || it.id !in known })
        }
        batchSubject.onNext(conversationId)
    }

    /**
     * Puts the message in place of the one with the same id or random id (the local copy of a
     * message being sent), or adds it at the end; only for the open conversation.
     */
    fun replaceMessageTyping(message: MessageData) {
        if (message.conversation != ConversationStore.getInstance().openedConversationId) return
        change { list ->
            val index = list.indexOfFirst { it.sameAs(message) }
            if (index >= 0) list[index] = message else list.add(message)
        }
    }

    /**
     * Replaces the stored message with the same id or random id; does nothing when it isn't there.
     */
    fun updateMessage(message: MessageData) {
        change { list ->
            val index = list.indexOfFirst { it.sameAs(message) }
            if (index >= 0) list[index] = message
        }
    }

    fun removeMessage(messageId: String) {
        var removed: IndexedValue<MessageData>? = null
        change { list ->
            val index = list.indexOfFirst { it.id == messageId || it.randomId == messageId }
            if (index >= 0) removed = IndexedValue(index, list.removeAt(index))
        }
        removed?.let { removedSubject.onNext(it) }
    }

    fun clear() {
        currentAfter = null
        data = MessagesResponse(ArrayList(), null)
    }

    private fun change(block: (MutableList<MessageData>) -> Unit) {
        synchronized(lock) {
            val current = dataSubject.value ?: return
            val list = ArrayList(current.data ?: emptyList())
            block(list)
            dataSubject.onNext(MessagesResponse(list, current.meta))
        }
    }

    private fun MessageData.sameAs(other: MessageData): Boolean =
        (id != null && id == other.id) || (randomId != null && randomId == other.randomId)

    companion object {
        private val instance = MessageStore()

        @JvmStatic
        fun getInstance(): MessageStore = instance
    }
}
