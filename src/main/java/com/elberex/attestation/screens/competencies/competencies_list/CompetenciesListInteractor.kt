/*
 * Builds the competency list for the attestation screen. getItems first reports the locally stored
 * competencies to the listener, then hands the same listener to the synchronization service on the
 * IO dispatcher, and finally signals completion. getItemsFromDatabase joins each stored competency
 * with its test statistic by id. It turns each pair into a ComponentData row carrying id, title,
 * icon, a description line and a status. All collaborators are pulled from the application
 * assembly when the interactor is constructed.
 */
package com.elberex.attestation.screens.competencies.competencies_list

import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.screens.common.list.AttestationListInteractor
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CompetenciesListInteractor : AttestationListInteractor() {

    /**
     * Providers are resolved eagerly at construction, so the application assembly must already
     * hold every one of these instances when the interactor is created.
     */
    private val materialIconProvider: MaterialIconProvider =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<MaterialIconProvider>()
    private val stringProvider: AttestationStringResourceProvider =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<AttestationStringResourceProvider>()

    private val competenciesSynchronizationService: CompetenciesSynchronizationService =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<CompetenciesSynchronizationService>()

    private val competenciesProvider: CompetenciesProvider =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<CompetenciesProvider>()
    private val competenciesStatisticProvider: CompetenciesTestStatisticProvider =
        BaseApp
            .getApplication()
            .assembly
            .getInstance<CompetenciesTestStatisticProvider>()

    /**
     * Callbacks arrive in this order: onStart, one database onSuccess, whatever the
     * synchronization service emits through the listener, then onCompleted. onCompleted waits
     * until loadItems returns, because withContext suspends.
     */
    override suspend fun getItems(listener: EmitListener<List<ComponentData>>) {
        listener.onStart()
        val items = getItemsFromDatabase()
        listener.onSuccess(items = items, source = Source.DATABASE)
        withContext(Dispatchers.IO) {
            competenciesSynchronizationService.loadItems(listener = listener)
        }
        listener.onCompleted()
    }

    /**
     * Reads the providers synchronously on the caller's thread and returns rows sorted by id,
     * highest first; an empty competency list yields an empty list.
     */
    fun getItemsFromDatabase(): List<ComponentData> {

        val competencies = competenciesProvider.list
        // Indexes statistics by id for lookup per competency; if two statistics share an id,
        // associateBy keeps the last one.
        val statistics = competenciesStatisticProvider.list.associateBy {
            it.id
        }

        val sortedCompetencies = competencies.sortedByDescending { it.id }
        val items = ArrayList<ComponentData>()
        sortedCompetencies.forEach { test ->
            val statistic = statistics[test.id]

            val settings = test.testSettings
            // A competency with no matching statistic counts as zero completed turns and zero
            // percent.
            val completedTurnsCount = statistic?.completedCurrentTurns ?: 0
            val turnsCount = test.turnsCount
            val percent = statistic?.percent ?: 0

            items.add(
                ComponentData {
                    +IdComponent(id = test.id)
                    +TitleComponent(title = test.name)
                    +TypeStringComponent(typeString = "competency")
                    +ImageErrorComponent(idRes = materialIconProvider.getIconLight("competency"))
                    +ClickableComponent()
                    if (test.isNew) {
                        +IsNewComponent
                    }

                    val description: List<String> =
                        ArrayList<String>().apply {
                            // result value 1: the percent is shown
                            if (settings?.resultValue == 1) {
                                // For example, percent 75 with resultValue 1 gives a description
                                // of "75%, " followed by the turns text; with null settings or any
                                // other resultValue only the turns text remains.
                                add("$percent%")
                            }
                            add(
                                stringProvider.getTurnsCountString(
                                    count = turnsCount,
                                    completed = completedTurnsCount
                                )
                            )
                        }
                    +DescriptionComponent(description = description.joinToString(", "))

                    // Any completed turn marks the row SUCCESS; zero completed turns, including a
                    // missing statistic, leaves it NONE.
                    val status =
                        if (completedTurnsCount == 0) StatusMaterial.NONE else StatusMaterial.SUCCESS
                    +StatusComponent(status = status)
                }
            )
        }
        return items
    }

}
