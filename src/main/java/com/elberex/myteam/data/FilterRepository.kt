/*
 * Keeps an in-memory cache of the user's saved filters, keyed by name, and loads and saves them
 * through the team API service. fetch either returns the cache as it is or, when forced, reloads
 * the server's items into it. get loads once when the cache is empty and then reads from it, while
 * getByName reads the cache without any call. addFilter saves a new filter on the server and
 * caches the copy the server returns. Every method shares one map, so getByName finds entries only
 * after fetch, get or addFilter has filled it.
 */
package com.elberex.myteam.data

import com.elberex.core.app.BaseApp
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.FilterDataDto
import com.elberex.myteam.services.dtos.filter.UserFilterDto
import javax.inject.Singleton

@Singleton
class FilterRepository {

    /**
     * Resolved from the application's assembly on first use, so creating the repository performs
     * no lookup.
     */
    private val api: MyTeamApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(MyTeamApiService::class.java)
    }

    /**
     * Entries are added or replaced here but never removed, so they stay for the life of this
     * instance.
     */
    private val filters = mutableMapOf<String, UserFilterDto>()

    /**
     * With forceNetwork false no request is made and the current cache is returned, which is empty
     * before any load. A forced load merges server items over existing keys rather than clearing
     * the map first.
     */
    suspend fun fetch(forceNetwork: Boolean): List<UserFilterDto> {
        if (!forceNetwork) {
            return filters.values.toList()
        }

        // Filters without a name are skipped
        api.getUserFilters().success.items.forEach {
            it.name?.let { name ->
                filters[mapToModelFilterName(name)] = it
            }
        }
        return filters.values.toList()
    }

    fun getByName(name: String): UserFilterDto? {
        return filters[name]
    }

    suspend fun get(name: String): UserFilterDto? {
        val dtoFilterName =
            mapToDtoFilterName(
                name
            )

        // Only an empty cache triggers a load. A name missing from a non-empty cache returns null
        // without a refetch.
        if (filters.isEmpty()) {
            fetch(true)
        }

        return filters[dtoFilterName]
    }

    private fun mapToDtoFilterName(modelFilterName: String): String {
        return when (modelFilterName) {
            "team_materials" -> "team_materials"
            "team_user_materials" -> "team_user_materials"
            "team_report_tests_average_passing" -> "team_report_tests_average_passing"
            "team_report_materials_passing" -> "team_report_materials_passing"
            "team_materials_events" -> "team_materials_events"
            "team_materials_tests" -> "team_materials_tests"
            "team_materials_learning_materials" -> "team_materials_learning_materials"
            "team_materials_tasks" -> "team_materials_tasks"
            "team_materials_interviews" -> "team_materials_interviews"
            "team_report_user_activity" -> "team_report_user_activity"
            else -> ""
        }
    }

    private fun mapToModelFilterName(dtoFilterName: String): String {
        return when (dtoFilterName) {
            "team_materials" -> "team_materials"
            "team_user_materials" -> "team_user_materials"
            "team_report_tests_average_passing" -> "team_report_tests_average_passing"
            "team_report_materials_passing" -> "team_report_materials_passing"
            "team_materials_events" -> "team_materials_events"
            "team_materials_tests" -> "team_materials_tests"
            "team_materials_learning_materials" -> "team_materials_learning_materials"
            "team_materials_tasks" -> "team_materials_tasks"
            "team_materials_interviews" -> "team_materials_interviews"
            "team_report_user_activity" -> "team_report_user_activity"
            else -> ""
        }
    }


    suspend fun addFilter(name: String, value: FilterDataDto? = null): UserFilterDto {
        val dto = UserFilterDto(name, value, null, null)
        // The server's response, not the dto that was sent, is what gets cached and returned.
        val saved = api.saveUserFilter(dto).success.filter
        filters[name] = saved
        return saved
    }

}
