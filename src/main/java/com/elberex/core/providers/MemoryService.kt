package com.elberex.core.providers

import android.content.Context
import android.os.StatFs
import javax.inject.Inject

/**
 * Free and total space, in bytes, of the storage downloads go to.
 */
class MemoryService @Inject constructor(private val context: Context) {

    /** (free, total). */
    fun getStorageInfo(): Pair<Long, Long> {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        val stat = StatFs(dir.path)
        return stat.availableBytes to stat.totalBytes
    }
}
