package com.elberex.core.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

/**
 * Helpers for local files and content links.
 */
object FileUtils {

    const val ONE_KB_IN_BYTE = 1024L
    const val ONE_MB_IN_BYTE = 1024L * 1024L

    /** The extension of a file name or link, lower case, without the dot; "" when none. */
    fun getExtension(path: String?): String =
        path.orEmpty().substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()

    /** A link to a file on this device rather than on the network. */
    fun isLocal(uri: String?): Boolean {
        val value = uri ?: return false
        return value.startsWith("file:") || value.startsWith("content:") || value.startsWith("/")
    }

    fun getExternalCacheDir(context: Context): File? = context.externalCacheDir ?: context.cacheDir

    /**
     * A path on disk for a picked file: the file itself for a file link, or a copy in the cache
     * for a content link.
     */
    fun getLocalPath(context: Context, uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == "file") return uri.path
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment ?: return null
        val target = File(getExternalCacheDir(context), File(name).name)
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { input.copyTo(it) }
        } ?: return null
        return target.absolutePath
    }
}
