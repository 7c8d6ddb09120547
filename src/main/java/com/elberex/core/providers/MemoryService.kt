package com.elberex.core.providers

import android.content.Context
import android.os.StatFs
import javax.inject.Inject

/**
 * The device storage where downloads go (the app's files directory): free and total bytes.
 */
class MemoryService @Inject constructor(private val context: Context) {

    /** Free bytes first, total bytes second, read anew on each call. */
    val storageInfo: Pair<Long, Long>
        @JvmName("storageInfoValue")
        get() {
            val stat = StatFs(context.filesDir.path)
            return stat.availableBytes to stat.totalBytes
        }

    fun getStorageInfo(): Pair<Long, Long> = storageInfo
}
