package outbox

import cache.ErrorMessageCache
import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.core.util.files.download_files.LocalFileUrls
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessageWithAttachment
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable

/**
 * Sends failed messages again: a file message through sendMessageWithAttachment, a text message
 * through the reply call. One that fails again goes back to the cache.
 */
object MessageSender {
    fun sendErrorMessages(messages: List<ErrorMessageCache.Entry>) {
        messages.forEach { entry ->
            if (!ErrorMessageCache.removeErrorMessage(entry.message)) return@forEach
            val sending = if (entry.filePath.isNotEmpty())
                Observable.just(entry.message).sendMessageWithAttachment(LocalFileUrls.LOCAL_PREFIX)
            else
                ServiceLocator.getService().carrotLib.sendLocalMessage(entry.message)
            sending.subscribe({}, { e -> ErrorLogger.e("MessageSender", e) })
        }
    }
}
