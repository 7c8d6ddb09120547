package com.elberex.learningprograms.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.services.LearningProgramsApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The legacy programs data of one module. Statistics made on the device (materials passed
 * offline) are kept in the offline table until [sendStatistics] delivers them.
 */
class LearningProgramCompoundRepository(moduleId: Int) : CompoundRepository<LearningProgramsDatabase>(moduleId) {

    private val provider: LearningProgramsCompoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    private val api: LearningProgramsApiService =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsApiService::class.java)

    private val certificates: CertificateProvider =
        BaseApp.getApplication().assembly.getInstance(CertificateProvider::class.java)

    private val jobs = mutableListOf<Job>()

    /** Sends every pending offline material statistic (see [LearningProgramsCompoundProvider.sendStatistic]). */
    suspend fun sendStatistics() = provider.sendStatistic()

    private val data = LearningProgramsDataRepository(moduleId, provider, api, certificates,
        BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java))

    /**
     * The module's programs (joined, see [LearningProgramsDataRepository] for [args]): the stored
     * ones at once (DATABASE, when there are any), then, once the pending statistics are sent, the
     * ones fetched from the server (NETWORK).
     * A failed fetch goes to onError; onCompleted comes last either way.
     */
    override fun getData(listener: EmitListener<LearningProgramsDatabase>, vararg args: Any?) {
        listener.onStart()
        jobs += CoroutineScope(Dispatchers.IO).launch {
            try {
                val stored = data.getStored(args)
                if (stored.learningPrograms.isNotEmpty()) listener.onSuccess(stored, Source.DATABASE)
                provider.sendStatistic()
                data.fetch(args)
                listener.onSuccess(data.getStored(args).also(data::recordDownloads), Source.NETWORK)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Throwable) {
                listener.onError(e)
            } finally {
                listener.onCompleted()
            }
        }
    }

    /** Stops the loads started for this module. */
    override fun cancel() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }
}
