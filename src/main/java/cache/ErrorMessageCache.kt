package cache

import io.jaldafen.android.lib.network.responses.messages.MessageData
import java.util.concurrent.ConcurrentHashMap

/**
 * Messages that failed to send, with the path of their file (empty for a text message), kept until
 * they are sent again or removed.
 */
object ErrorMessageCache {

    class Entry(val message: MessageData, val filePath: String)

    private val entries = ConcurrentHashMap<String, Entry>()

    fun saveErrorMessage(message: MessageData, filePath: String) {
        entries[key(message)] = Entry(message, filePath)
    }

    fun getErrorMessages(): List<Entry> = entries.values.toList()

    fun removeErrorMessage(message: MessageData): Boolean = entries.remove(key(message)) != null

    fun clear() {
        entries.clear()
    }

    private fun key(message: MessageData): String = message.randomId ?: message.id ?: ""
}
