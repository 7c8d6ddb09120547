/*
 * Loads one employee's materials through the team API and builds a component tree from the user's
 * id, name, last-active time and converted materials. It throws when the response carries an
 * error. Status-split groups get every material restamped as assigned. Filter options are read
 * from and saved to the repository under the single name "team_user_materials", with the filter
 * converter translating between options and stored data. Collaborators are fetched from the
 * application assembly lazily, on first use.
 */
package com.elberex.myteam.screens.employee_materials

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.CodeException
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.myteam.MyTeamContextService
import com.elberex.myteam.data.FilterDataOptionsConverter
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.MyTeamConverter
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.elberex.myteam.services.dtos.filter.UserFilterDto
import com.elberex.screens.types.base.interactor.Interactor

class EmployeeMaterialsInteractor : Interactor() {

    private val moduleAvailabilityProvider by
        lazy {
            BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)
        }

    private val filterConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(FilterDataOptionsConverter::class.java)
    }

    private val teamApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java)
    }

    private val contextService by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamContextService::class.java)
    }

    private val filterRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(FilterRepository::class.java)
    }

    private val myTeamConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamConverter::class.java)
    }

    fun isOnline() = contextService.isOnline()

    suspend fun getMaterials(userId: Int, parentId: ParentId): ComponentData {
        val bean = teamApiService.getEmployeeMaterials(
            userId, parentId
        )
        // An error in the response takes precedence over the success payload: its code and message
        // are rethrown as CodeException before success is read.
        bean.error?.let { throw CodeException(it.code, it.message) }
        val user = bean.success.user
        return ComponentData {
            +IdComponent(user.id)
            +TitleComponent(user.name ?: "")
            +TimestampComponent(user.lastActive)
            bean.success.materials
                .mapNotNull { myTeamConverter.mapUserMaterial(it) }
                .let { +ListComponent(it) }
        }
    }

    fun isAchievementsEnabled(): Boolean =
        moduleAvailabilityProvider.isModuleAvailable("achievements")

    // Every material inside the split groups is shown with the assigned status
    fun splitByStatus(source: List<ComponentData>): List<ComponentData> {
        return myTeamConverter.splitByStatus(source)
            .onEach {
                (it.data[ListComponent::class.java] as? ListComponent)?.items
                    ?.onEach { item ->
                        item -= StatusComponent::class.java
                        item += StatusComponent(StatusMaterial.ASSIGNED)
                    }
            }
    }

    fun getFilterOptions(filter: FilterDataDto?): List<FilterOption> =
        filterConverter.getFilterOptions(filter)

    fun getFilters(): UserFilterDto? = filterRepository.getByName(
        "team_user_materials"
    )

    /**
     * Uses the same filter name that getFilters reads.
     */
    suspend fun saveFilter(arguments: List<FilterOption>) = filterRepository.addFilter(
        "team_user_materials", filterConverter.getFilterData(arguments)
    )
}
