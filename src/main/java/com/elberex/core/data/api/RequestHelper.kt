package com.elberex.core.data.api

import android.net.Uri
import android.webkit.MimeTypeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Locale
import javax.inject.Inject

/**
 * Builds the bodies of upload requests.
 */
class RequestHelper @Inject constructor() {

    /**
     * The body of the local image file at the url (a file uri or path), typed by its extension;
     * null when there is no such file.
     */
    fun getImageRequestBody(url: String?): RequestBody? {
        val path = url?.let { Uri.parse(it).path } ?: return null
        val file = File(path)
        if (!file.isFile) return null
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
            ?: "image/*"
        return file.asRequestBody(mimeType.toMediaTypeOrNull())
    }
}
