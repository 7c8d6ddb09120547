package io.jaldafen.android.core.util.files.download_files

import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.lib.network.responses.messages.MessagesResponse
import java.io.File

/**
 * Attachment files already on the device (files/carrot_files/<hash of the url>): their
 * attachments are shown from the local copy, with a "file://" url.
 */
object LocalFileUrls {
    const val LOCAL_PREFIX = "file://"

    fun localFile(url: String): File {
        val context = ServiceLocator.getLibComponent().context
        return File(File(context.filesDir, "carrot_files"), Integer.toHexString(url.hashCode()) + "_" + url.substringAfterLast('/').substringBefore('?'))
    }

    fun replaceFilesLocalUrl(response: MessagesResponse): MessagesResponse {
        response.data?.forEach { message ->
            message.attachments?.forEach { attachment ->
                val url = attachment.url
                if (url != null && !url.startsWith(LOCAL_PREFIX)) {
                    val file = localFile(url)
                    if (file.exists()) attachment.url = LOCAL_PREFIX + file.path
                }
            }
        }
        return response
    }
}
