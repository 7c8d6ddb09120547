package com.elberex.attestation.screens.common.list

import com.elberex.attestation.screens.competencies.competencies_list.CompetenciesListInteractor
import com.elberex.attestation.screens.interviews.list.InterviewListInteractor
import com.elberex.attestation.screens.tests.list.TestListInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.features.is_new.data.EventCountTable
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.synchronization.UpdateListener
import com.elberex.screens.types.base.interactor.Interactor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking

/**
 * The data of one tab of the evaluations screen (tests, surveys or competencies): the items from
 * the database, then the same after a sync with the server, and the tabs' "new" counts.
 */
abstract class AttestationListInteractor : Interactor() {

    /** How many new items each tab of the module holds. */
    class IsNewModel(val tests: Int, val interview: Int, val competencies: Int)

    init {
        // The competencies' sync emits the tab's items once it is done
        if (this is CompetenciesListInteractor) {
            BaseApp.getApplication().assembly.getInstance(CompetenciesSynchronizationService::class.java)
                .listItems = { databaseItems() }
        }
    }

    abstract suspend fun getItems(listener: EmitListener<List<ComponentData>>)

    suspend fun loadIsNewModel(moduleId: Int): IsNewModel {
        val repository = LazyInjectIsNewEntityRepository.invoke()
        val counts = repository.getIsNewItems().firstOrNull { it.moduleId == moduleId }?.counts.orEmpty()
        return IsNewModel(
            (counts[EventCountTable.Name.Tests] ?: 0) + (counts[EventCountTable.Name.TestChecked] ?: 0),
            counts[EventCountTable.Name.Interviews] ?: 0,
            counts[EventCountTable.Name.CompetencyTests] ?: 0
        )
    }

    /** Syncs tests and surveys with the server (blocking), then emits the tab's items again. */
    fun getItemsInBackground(listener: EmitListener<List<ComponentData>>) = syncItems(listener)

    fun syncItems(listener: EmitListener<List<ComponentData>>) {
        val done = CompletableDeferred<Exception?>()
        BaseApp.getApplication().assembly.getInstance(AttestationSynchronizationService::class.java)
            .syncBlocking(object : UpdateListener {
                override fun onEndUpdate() {
                    done.complete(null)
                }

                override fun onError(error: Exception) {
                    done.complete(error)
                }
            })
        val error = runBlocking { done.await() }
        if (error != null) listener.onError(error) else listener.onSuccess(databaseItems(), Source.NETWORK)
    }

    private fun databaseItems(): List<ComponentData> = when (this) {
        is TestListInteractor -> getItemsFromDatabase()
        is InterviewListInteractor -> getItemsFromDatabase()
        is CompetenciesListInteractor -> getItemsFromDatabase()
        else -> emptyList()
    }
}
