package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable

/**
 * The file name the naming rules give an item: a short hash of its url (so that two urls never
 * share a file) and the url's last segment, e.g. "1a2b3c4d_doc.pdf" for "https://host/files/doc.pdf".
 */
internal object DownloadableFileNames {

    fun fileName(downloadable: Downloadable): String {
        val url = downloadable.url.orEmpty()
        val segment = url.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
            .replace(Regex("[^A-Za-z0-9._-]"), "_")
        val hash = Integer.toHexString(url.hashCode())
        return if (segment.isEmpty()) hash else "${hash}_$segment"
    }
}
