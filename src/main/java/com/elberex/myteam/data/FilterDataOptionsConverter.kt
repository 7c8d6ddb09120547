/*
 * Converts between FilterDataDto, whose fields are string codes, module ids and day counts, and
 * the FilterOption list used by the filter components. getFilterOptions reads each DTO field in
 * turn and appends matching options, dropping anything it cannot map. getFilterData builds a new
 * DTO back from an option list. The two directions are not exact inverses: a learning program type
 * returns as a module id.
 */
package com.elberex.myteam.data

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.components.DaysIntervalComponentFilter
import com.elberex.core.providers.filter.components.DeadlineStatusComponentFilter
import com.elberex.core.providers.filter.components.ModuleComponentFilter
import com.elberex.core.providers.filter.components.RequiredComponentFilter
import com.elberex.core.providers.filter.components.SortComponentFilter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.myteam.services.dtos.filter.FilterDataDto

class FilterDataOptionsConverter {

    /**
     * Resolved on first access, so a DTO without module ids or types never touches the assembly.
     */
    private val configManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val contentTypeConverter: ContentTypeConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(ContentTypeConverter::class.java)
    }

    fun getFilterOptions(filterData: FilterDataDto?): List<FilterOption> {
        return mutableListOf<FilterOption>().apply {
            // A null DTO yields an empty list; options are appended in field order: required,
            // deadline, sort, modules, types, day interval.
            filterData?.let { data ->
                data.isRequired?.toBoolean()?.let { isRequired ->
                    if (isRequired) {
                        // Added only when the flag converts to true; false or a null flag adds
                        // nothing.
                        add(RequiredComponentFilter.RequiredOption(""))
                    }
                }
                // Each recognised status adds its own option, so repeated codes give repeated
                // options; unknown codes are skipped.
                data.deadline?.forEach { status ->
                    val type = when (status) {
                        "without_deadline" -> 0
                        "pass_by_deadline" -> 1
                        "passed_by_deadline" -> 2
                        "not_passed_by_deadline" -> 3
                        else -> null
                    }
                    type?.let {
                        add(DeadlineStatusComponentFilter.DeadlineStatusOption("", it))
                    }
                }
                // Only "by_new" and "by_name" produce a sort option; any other order code adds
                // none.
                data.order?.let { order ->
                    val type = when (order) {
                        "by_new" -> 1
                        "by_deadline" -> null
                        "by_name" -> 2
                        else -> null
                    }
                    type?.let {
                        add(SortComponentFilter.SortOption("", it))
                    }
                }
                // Ids with no module configuration are dropped; the option's content types come
                // from that configuration's type.
                data.moduleIds?.forEach { moduleId ->
                    configManager.getModuleConfiguration(moduleId)?.let { configuration ->
                        add(
                            ModuleComponentFilter.ModuleOption(
                                "",
                                moduleId,
                                contentTypeConverter.toContentTypes(configuration.type),
                                0
                            )
                        )
                    }
                }
                data.types?.forEach { type ->
                    val alias = when (type) {
                        "learning_program" -> "learning_programs"
                        "learning_track" -> "trajectory"
                        "tests" -> "tests"
                        "interviews" -> "interviews"
                        "events" -> "events"
                        else -> null
                    }
                    // Three lookups chain here: alias to module type, then to support module id. A
                    // null at any step drops the entry; e.g. "learning_program" becomes an option
                    // carrying ["learning_programs"] and the id found for it.
                    alias?.let {
                        contentTypeConverter.toModuleType(alias)?.let { type ->
                            configManager.getSupportModuleConfiguration(type)?.id
                        }?.let { id ->
                            add(ModuleComponentFilter.ModuleOption("", id, listOf(alias), 0))
                        }
                    }
                }
                data.countDays?.let { countDays ->
                    val type = when (countDays) {
                        14 -> 1
                        7 -> 2
                        else -> null
                    }
                    type?.let {
                        add(DaysIntervalComponentFilter.DayIntervalOption("", it))
                    }
                }
            }
        }
    }

    fun getFilterData(arguments: List<FilterOption>): FilterDataDto {
        val isRequired = arguments.orEmpty().any { option ->
            option is RequiredComponentFilter.RequiredOption
        }
        val moduleIds = mutableListOf<Int>()
        val types = mutableListOf<String>()
        // For example, an option with ["tests", "other"] adds "tests" to types and not its id,
        // while one with ["learning_programs"] adds its moduleId.
        arguments.orEmpty().filterIsInstance<ModuleComponentFilter.ModuleOption>()
            .forEach { moduleOption ->
                val contentTypes = moduleOption.contentTypes.mapNotNull { contentType ->
                    when (contentType) {
                        "tests" -> "tests"
                        "interviews" -> "interviews"
                        "events" -> "events"
                        else -> null
                    }
                }
                // Modules with one of these content types are sent as types, the rest by id
                if (contentTypes.isNotEmpty()) {
                    types.addAll(contentTypes)
                } else {
                    moduleIds.add(moduleOption.moduleId)
                }
            }
        // Because of findLast, only the last sort option counts when several are present; an
        // unmapped type leaves order null.
        val order = arguments.orEmpty().findLast { option ->
            option is SortComponentFilter.SortOption
        }?.let { option ->
            when ((option as SortComponentFilter.SortOption).type) {
                1 -> "by_new"
                0 -> "by_deadline"
                2 -> "by_name"
                else -> null
            }
        }
        // Unknown deadline types map to null and are then removed, keeping the remaining order.
        val deadline = arguments.orEmpty().filterIsInstance<DeadlineStatusComponentFilter.DeadlineStatusOption>()
            .map { option ->
                when (option.type) {
                    0 -> "without_deadline"
                    1 -> "pass_by_deadline"
                    2 -> "passed_by_deadline"
                    3 -> "not_passed_by_deadline"
                    else -> null
                }
            }.filterNotNull()
        // As with order, the last interval option wins; type 0 gives 30 days.
        val countDays = arguments.findLast { option ->
            option is DaysIntervalComponentFilter.DayIntervalOption
        }?.let { option ->
            when ((option as DaysIntervalComponentFilter.DayIntervalOption).type) {
                2 -> 7
                1 -> 14
                0 -> 30
                else -> null
            }
        }
        // isRequired is sent as an int; the last two DTO fields are always null from this method.
        return FilterDataDto(
            isRequired.toInt(),
            moduleIds,
            types,
            deadline,
            order,
            countDays,
            null,
            null
        )
    }
}
