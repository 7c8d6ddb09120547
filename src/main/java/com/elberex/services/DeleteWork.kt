package com.elberex.services

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elberex.core.services.ByDeleteProviderCollector
import com.elberex.core.services.ByDownloadProviderCollector
import com.elberex.core.utils.DebugChecker
import java.io.File

/**
 * Removes from disk the files of downloads that were deleted (as the delete collectors list them).
 */
class DeleteWork(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val debugChecker by lazy { DeleteWorkDebugCheckerProvider() as DebugChecker }

    override fun doWork(): Result {
        val files = listOf(ByDownloadProviderCollector(), ByDeleteProviderCollector()).flatMap { it.collect() }
        files.forEach { path ->
            val deleted = File(path).delete()
            // Testers can see in the log what went.
            if (debugChecker.isDebugForTesters()) Log.d(NAME, "$path deleted: $deleted")
        }
        return Result.success()
    }

    companion object {
        const val NAME = "delete_work"
    }
}
