/*
 * Builds the grouped interview list. getItems emits rows read from local storage first, then runs
 * syncItems on the IO dispatcher with the same listener, then signals completion.
 * getItemsFromDatabase groups interviews by level id and looks up each interview's statistic by
 * id. It nests the interview rows as a ListComponent inside one row per level, in the order
 * getListOrdered returns. The listener thus sees onStart, the database result, whatever syncItems
 * emits, then onCompleted.
 */
package com.elberex.attestation.screens.interviews.list

import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.interview.InterviewLevelProvider
import com.elberex.attestation.data.providers.interview.InterviewProvider
import com.elberex.attestation.data.providers.interview_statistic.InterviewStatisticProvider
import com.elberex.attestation.screens.common.list.AttestationListInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InterviewListInteractor : AttestationListInteractor() {

    private val materialIconProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialIconProvider::class.java)
    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(AttestationStringResourceProvider::class.java)
    val attestationSynchronizationService =
        BaseApp.getApplication().assembly.getInstance(AttestationSynchronizationService::class.java)
    private val interviewLevelProvider =
        BaseApp.getApplication().assembly.getInstance(InterviewLevelProvider::class.java)
    private val interviewProvider =
        BaseApp.getApplication().assembly.getInstance(InterviewProvider::class.java)
    private val interviewStatisticProvider =
        BaseApp.getApplication().assembly.getInstance(InterviewStatisticProvider::class.java)

    override suspend fun getItems(listener: EmitListener<List<ComponentData>>) {
        listener.onStart()
        val chaptersFromDatabase = getItemsFromDatabase()
        listener.onSuccess(chaptersFromDatabase, Source.DATABASE)
        // syncItems runs on the IO dispatcher, and onCompleted is only called after it returns, so
        // completion always follows the sync.
        withContext(Dispatchers.IO) { syncItems(listener) }
        listener.onCompleted()
    }

    fun getItemsFromDatabase(): List<ComponentData> {
        val interviews = interviewProvider.getList()
        // groupBy keeps the provider's order inside each level; an interview whose levelId matches
        // no level is never shown.
        val interviewsMap = interviews.groupBy { it.levelId }
        // associateBy keeps the last statistic when two share an id.
        val statisticMap = interviewStatisticProvider.getList().associateBy { it.id }
        // The !! makes a null level list throw a NullPointerException rather than yield an empty
        // list.
        val levels = interviewLevelProvider.getListOrdered()!!

        // Levels without interviews are left out
        return levels.mapNotNull { level ->
            interviewsMap[level.id]?.map { interview ->
                val statistic = statisticMap[interview.id]
                // The status is SUCCESS only when a statistic exists and its completed flag is
                // true; a missing statistic gives NONE.
                ComponentData {
                    +IdComponent(interview.id)
                    +TitleComponent(interview.name)
                    +TypeStringComponent("survey")
                    +ImageErrorComponent(materialIconProvider.getIconLight("survey"))
                    +ClickableComponent()
                    // IsNewComponent is added only for interviews flagged new, so other rows carry
                    // no such component.
                    if (interview.isNew) +IsNewComponent
                    +DescriptionComponent(stringProvider.getQuestionsCountString(interview.questionCount))
                    +StatusComponent(if (statistic?.completed == true) StatusMaterial.SUCCESS else StatusMaterial.NONE)
                }
            }?.let { interviewData ->
                ComponentData{
                    +IdComponent(level.id)
                    +TitleComponent(level.name)
                    +ListComponent(interviewData)
                }
            }
        }
    }
}
