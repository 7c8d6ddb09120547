package stores

import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The user's conversations as last loaded or changed, the one open on screen, and streams of the
 * conversations that were added or assigned to an operator.
 */
class ConversationStore private constructor() {

    private val lock = Any()
    private val conversationsSubject = BehaviorSubject.createDefault<List<DataConversation>>(emptyList())
    private val addedSubject = PublishSubject.create<DataConversation>().toSerialized()
    private val assignedSubject = PublishSubject.create<DataConversation>().toSerialized()

    /**
     * The conversation on screen: its new messages are not counted as unread.
     */
    var openedConversationId: String? = null
        private set

    /**
     * The current list, then every change of it.
     */
    val conversations: Observable<List<DataConversation>>
        get() = conversationsSubject

    val addedConversation: Observable<DataConversation>
        get() = addedSubject

    fun assignedConversation(): Observable<DataConversation> = assignedSubject

    fun saveOpenedConversation(conversationId: String) {
        openedConversationId = conversationId
    }

    fun closeOpenedConversation() {
        openedConversationId = null
    }

    fun setConversations(conversations: List<DataConversation>) {
        synchronized(lock) { conversationsSubject.onNext(ArrayList(conversations)) }
    }

    /**
     * Puts the conversation in the list (in place of one with the same id) and emits it as added.
     */
    fun addConversation(conversation: DataConversation) {
        put(conversation)
        addedSubject.onNext(conversation)
    }

    fun getConversationById(conversationId: String?): DataConversation? =
        conversationsSubject.value?.firstOrNull { it.id == conversationId }

    fun updateConversation(conversationId: String?, conversation: DataConversation) {
        synchronized(lock) {
            val list = ArrayList(conversationsSubject.value ?: emptyList())
            val index = list.indexOfFirst { it.id == conversationId }
            if (index >= 0) list[index] = conversation else list.add(0, conversation)
            conversationsSubject.onNext(list)
        }
    }

    /**
     * An operator took the conversation: it is stored and emitted on assignedConversation().
     */
    fun assignConversation(conversation: DataConversation) {
        put(conversation)
        assignedSubject.onNext(conversation)
    }

    /**
     * Unread messages over all conversations, then every change of that number.
     */
    fun unreadCount(): Observable<Int> =
        conversationsSubject.map { list -> list.sumOf { it.unreadPartsCount } }.distinctUntilChanged()

    fun clear() {
        openedConversationId = null
        setConversations(emptyList())
    }

    private fun put(conversation: DataConversation) = updateConversation(conversation.id, conversation)

    companion object {
        private val instance = ConversationStore()

        @JvmStatic
        fun getInstance(): ConversationStore = instance
    }
}
