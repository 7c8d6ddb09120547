package com.elberex.services

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.elberex.core.app.BaseApp
import java.util.concurrent.TimeUnit

/**
 * Schedules the app's background work: the daily removal of deleted downloads' files
 * ([DeleteWork]); a schedule already made is kept.
 */
class WorkManagerScheduler {

    fun schedule() {
        WorkManager.getInstance(BaseApp.getApplication()).enqueueUniquePeriodicWork(
            DeleteWork.NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(DeleteWork::class.java, 1, TimeUnit.DAYS).build()
        )
    }
}
