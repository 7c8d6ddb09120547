package com.elberex.learningprograms.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.learningprograms.services.repo.LearningProgramsDataRepository.Companion.toTable
import com.google.gson.JsonObject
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

    private val jobs = mutableListOf<Job>()

    /**
     * Sends every pending offline material statistic (materials/stat/update). What the server
     * records replaces the stored statistics and the sent records are dropped; on an error answer
     * they stay for the next try.
     */
    suspend fun sendStatistics() {
        val pending = provider.getOfflineStatistics()
        if (pending.isEmpty()) return
        val response = api.sendMaterialsStatistic(pending.map(::toJson))
        if (response.isError) return
        response.success?.materials?.let { recorded ->
            provider.updateMaterialStatistics(recorded.map { it.toTable() })
        }
        provider.deleteOfflineStatistics(pending.map { it.id })
    }

    private val data = LearningProgramsDataRepository(moduleId, provider, api)

    /**
     * The module's programs (joined, see [LearningProgramsDataRepository] for [args]): the stored
     * ones at once (DATABASE, when there are any), then the ones fetched from the server (NETWORK).
     * A failed fetch goes to onError; onCompleted comes last either way.
     */
    fun getData(listener: EmitListener<LearningProgramsDatabase>, vararg args: Any?) {
        listener.onStart()
        jobs += CoroutineScope(Dispatchers.IO).launch {
            try {
                val stored = data.getStored(args)
                if (stored.learningPrograms.isNotEmpty()) listener.onSuccess(stored, Source.DATABASE)
                data.fetch(args)
                listener.onSuccess(data.getStored(args), Source.NETWORK)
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
    fun cancel() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    private fun toJson(statistic: LearningProgramMaterialStatistic) = JsonObject().apply {
        addProperty("id", statistic.id)
        addProperty("type", statistic.type)
        addProperty("start_time", statistic.startTime)
        if (statistic.endTime > 0) addProperty("end_time", statistic.endTime)
        statistic.status?.let { addProperty("status", it) }
        statistic.percent?.let { addProperty("percent", it) }
        when (statistic.type) {
            "scorm" -> addProperty("data", statistic.data)
            "video", "longread" -> addProperty("duration", statistic.duration)
        }
    }
}
