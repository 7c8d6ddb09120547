/*
 * Builds the display data for one employee's answers to one material. It first fetches the
 * employee's material list to build a header for the requested material and adds an error icon to
 * it. It then fetches the answers and turns each into a row with a title, an id, an optional order
 * and a status. The user name and the list of rows are attached to that header. The other methods
 * wrap the connectivity check, the achievements module check and grouping rows by status. Services
 * come from the application assembly, and all but the status string provider are resolved lazily.
 */
package com.elberex.myteam.screens.answers

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamAnswerStatusStringProvider
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamConverter
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.types.base.interactor.Interactor

class AnswersInteractor : Interactor() {

    private val contentIconProvider: ContentIconProvider by lazy {
        BaseApp.application.assembly.getInstance(ContentIconProvider::class.java)
    }
    private val apiService: MyTeamApiService by lazy {
        BaseApp.application.assembly.getInstance(MyTeamApiService::class.java)
    }
    private val contextService: MyTeamContextService by lazy {
        BaseApp.application.assembly.getInstance(MyTeamContextService::class.java)
    }
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazy {
        BaseApp.application.assembly.getInstance(ModuleAvailabilityProvider::class.java)
    }
    /**
     * This one is not lazy, so the string provider is looked up from the assembly as soon as the
     * interactor is constructed.
     */
    private val statusStringProvider = MyTeamAnswerStatusStringProvider(
        BaseApp.application.assembly.getInstance(MyTeamStringProvider::class.java)
    )
    private val myTeamConverter: MyTeamConverter by lazy {
        BaseApp.application.assembly.getInstance(MyTeamConverter::class.java)
    }

    suspend fun getQuestions(
        contentType: String,
        materialId: Int,
        userId: Int,
        parentId: ParentId
    ): ComponentData {
        // A failed material-list call does not throw. Its success is null, so the header falls
        // back to empty data and the user name below becomes an empty string.
        val employeeMaterials = apiService.getEmployeeMaterials(userId, parentId).success
        // Header data of the requested material, or an empty one if it isn't in the employee's list
        val material = employeeMaterials?.materials?.firstOrNull { it.id == materialId }
            ?.let { myTeamConverter.mapUserMaterial(it) }
            ?: ComponentData()

        with(material) {
            +ImageErrorComponent(contentIconProvider.getIconSecondary("tests"))
        }

        val response = apiService.getAnswers(contentType, materialId, userId, parentId)
        // Unlike the material list, an error from the answers call aborts the whole load with the
        // server's code, and the exception goes to the caller.
        response.error?.let { throw CodeException(it.code) }

        // Status mapping: "correct" becomes SUCCESS and "not_correct" becomes FAILURE. Anything
        // else, null included, becomes NONE, so every row gets exactly one status.
        val data = response.success.map { answer ->
            ComponentData {
                +TitleComponent(answer.question.orEmpty())
                +IdComponent(answer.id)
                // Rows whose answer has no order get no OrderComponent at all rather than a
                // default.
                answer.order?.let { +OrderComponent(it) }
                +StatusComponent(
                    when (answer.status) {
                        "correct" -> StatusMaterial.SUCCESS
                        "not_correct" -> StatusMaterial.FAILURE
                        else -> StatusMaterial.NONE
                    }
                )
            }
        }
        material += CategoryTitleComponent(employeeMaterials?.user?.name.orEmpty())
        // The answer rows sit inside the header as a single ListComponent, and the presenter reads
        // them back out by that class.
        material += ListComponent(data)

        return material
    }

    fun isOnline(): Boolean {
        return contextService.isOnline()
    }

    fun isAchievementsAvailable(): Boolean {
        return moduleAvailabilityProvider.isModuleAvailable("achievements")
    }

    /**
     * Groups the rows into non-expandable sections labelled by the answer status strings.
     */
    fun splitByStatus(source: List<ComponentData>): List<ComponentData> {
        return myTeamConverter.splitByStatus(source, statusStringProvider = statusStringProvider, expandable = false)
    }
}
