package outbox

import cache.ErrorMessageCache

/**
 * The failed messages of one conversation that wait to be sent again.
 */
object PendingMessages {
    fun getErrorMessages(conversationId: String?): List<ErrorMessageCache.Entry> =
        ErrorMessageCache.getErrorMessages().filter { it.message.conversation == conversationId }
}
