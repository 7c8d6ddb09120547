package com.elberex.learningprograms.screens.interactions

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The interactions of a video material, as rows of the materials list: the ones the user has
 * reached (they have a result) can be opened, the others are locked.
 */
class ListInteractionsInteractor @Inject constructor() : Interactor() {

    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    suspend fun getInteractions(materialId: Int, programId: Int): List<ComponentData> =
        compoundProvider.getInteractionStatistics(materialId).mapIndexed { index, interaction ->
            ComponentData {
                +IdComponent(interaction.id)
                +TypeStringComponent(interaction.type)
                +TitleComponent("${index + 1}")
                +ClickableComponent()
                if (interaction.status.isEmpty() || interaction.status == "appointed") +IsLockComponent
            }
        }
}
