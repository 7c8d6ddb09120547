/*
 * Narrows a list to items whose module, and for split modules also whose content type, matches the
 * selected ModuleOptions, and builds the module option group for a filter screen. createOptions
 * turns items, or the configured modules for the given content types, into ConfigurationModule
 * keys. Each key becomes one option, or one option per content type when its module type is in
 * splitByContentType. Duplicate options are then merged by ModuleOption equality and sorted with
 * FilterItemComparator. The group's availability callback reads the RequiredFilter and
 * DeadlineFilter options selected alongside it.
 */
package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.string

class ModuleFilter<T>(
    private val context: Context,
    private val splitByContentType: List<String> = listOf(
        "evaluations",
        "learning_items"
    ),
    private val contentTypes: List<String>? = null
) : com.elberex.core.providers.filter.Filter<T> {

    /**
     * The three services are looked up from the application assembly on first access, not when the
     * filter is constructed.
     */
    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
    private val moduleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }
    private val contentTypeConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(ContentTypeConverter::class.java)
    }

    private val filterComparator = FilterItemComparator()

    /**
     * Options holding any of these content types become unavailable while a RequiredFilter option
     * is selected.
     */
    private val disabledByRequiredOnlyFilter = arrayOf(
        "tests",
        "interviews"
    )

    /**
     * Options holding any of these content types become unavailable when deadline options are
     * selected and none of them has type 0.
     */
    private val disabledByDeadlineFilter = arrayOf(
        "tests",
        "interviews",
        "events",
    )

    /**
     * Items must implement this for apply to keep them; moduleId and contentType drive both
     * matching and grouping.
     */
    open interface Filter : UnionFilter {
        val moduleId: Int
        val contentType: String
    }

    class ModuleOption(
        title: String,
        val moduleId: Int,
        val contentTypes: List<String>,
        val order: Int,
    ) : FilterOption(title) {

        constructor(
            title: String,
            moduleId: Int,
            contentType: String
        ) : this(title, moduleId, listOf(contentType), 0)

        /**
         * Title and order take no part in equality, so toSet in createOptions merges options with
         * the same moduleId and contentTypes.
         */
        override fun equals(other: Any?): Boolean =
            if (other is ModuleOption) moduleId == other.moduleId && contentTypes == other.contentTypes
            else false

        override fun hashCode(): Int {
            var result = moduleId
            result = 31 * result + contentTypes.hashCode()
            return result
        }
    }

    /**
     * Matches on module id. Items of a split module also need a selected option for their
     * content type. An item that does not implement Filter is always dropped once any
     * module option is selected.
     */
    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val options = arguments.filterIsInstance<ModuleOption>()
        if (options.isEmpty()) return items
        val ids = options.map { it.moduleId }
        return items
            .filter {
                // Example: an option for module 5 with ["tests"] and an item of module 5 with
                // "interviews" drops the item if module 5's type is "evaluations", but keeps it if
                // the type is outside splitByContentType or the module has no configuration.
                it is Filter && ids.contains(it.moduleId) && (
                    configurationManager.getModuleConfiguration(it.moduleId)?.type !in splitByContentType ||
                        options.any { option ->
                            option.moduleId == it.moduleId && it.contentType in option.contentTypes
                        }
                    )
            }
    }

    /**
     *
     * Создает список фильтров по модулям и типам контента.
     *
     * Если заданы contentTypes, модули берутся из конфигурации по этим типам контента, иначе - по moduleId
     * и типу контента элементов.
     *
     * Модули с типом из splitByContentType разбиваются на отдельные option'ы по типу контента. По типу контента
     * формируются названия таких option'ов.
     *
     */
    override fun createOptions(items: List<T>): FilterGroup {
        // Each branch yields a map from module (possibly null) to the content types that module
        // should offer.
        val options = items
            .filterIsInstance<Filter>().let { filterItems ->
                @Suppress("LoopWithTooManyJumpStatements", "NestedBlockDepth")
                contentTypes?.takeIf { it.isNotEmpty() }?.let { contentTypesList ->
                    val modules = mutableListOf<ConfigurationModule>()
                    // Modules are collected for every requested content type and may repeat across
                    // types.
                    for (contentType in contentTypesList) {
                        modules.addAll(
                            configurationManager.getModuleConfigurationForType(
                                contentTypeConverter.toModuleType(contentType) ?: ""
                            )
                        )
                    }
                    // Example: a module whose types convert to ["tests", "interviews"] with
                    // contentTypes ["tests"] maps to ["tests"].
                    modules.associateWith { contentTypeConverter.toContentTypes(it.type) }
                        .mapValues { contentType ->
                            contentType.value.filter { contentTypesList.contains(it) }
                        }
                } ?: filterItems
                    .groupBy {
                        // If no configuration matches the item's module id, the support module for
                        // its converted content type is used; a null key yields no option.
                        configurationManager.getModuleConfiguration(it.moduleId)
                            ?: contentTypeConverter.toModuleType(it.contentType)?.let {
                                contentType ->
                                configurationManager.getSupportModuleConfiguration(contentType)
                            }
                    }
                    .mapValues { it.value.map { filter -> filter.contentType } }
            }
            .map { (key, contentTypes) ->
                val module = key
                when {
                    module == null -> emptyList()
                    // Item grouping lists one content type per item, so repeated types create
                    // equal options that toSet later merges.
                    splitByContentType.contains(module.type) -> contentTypes
                        .map {
                            ModuleOption(
                                title = getContentTypeTitle(it, module).orEmpty(),
                                moduleId = module.id,
                                contentTypes = listOf(it),
                                order = module.order ?: 0
                            )
                        }
                    else -> listOf(
                        ModuleOption(
                            title = (module
                                .title
                                .takeIf { !it.isNullOrEmpty() }
                                ?: moduleDescriptionProvider
                                    .getModuleDescription(module.id)
                                    ?.title)
                                .orEmpty(),
                            moduleId = module.id,
                            contentTypes = contentTypes,
                            order = module.order ?: 0
                        )
                    )
                }
            }
            .flatten()
            .toSet()
            .sortedWith(filterComparator)
        // availabilityProvider runs against the current selection, so options can change
        // availability while other groups change.
        return FilterGroup(
            title = context.string(R_2.string.common_filter_modules_text),
            description = null,
            type = FilterGroup.Type.Multiple(),
            options = options,
            availabilityProvider = { option, selectedOptions ->
                when (option) {
                    is ModuleOption -> {
                        val hasNoRequiredFilterSelected =
                            selectedOptions.none { it is RequiredFilter.RequiredOption }
                        val hasNoDeadlineFilterSelected = selectedOptions
                            .filterIsInstance<DeadlineFilter.DeadlineStatusOption>()
                            .let { filteredItems ->
                                filteredItems.isEmpty() || filteredItems.any {
                                    // When deadline options are selected, at least one of them
                                    // must have type 0 for deadline-restricted options to stay
                                    // available.
                                    it.type == 0
                                }
                            }
                        when {
                            // The required check comes first. Example: with a RequiredOption
                            // selected, an option holding ["tests"] is unavailable whatever
                            // deadline options are chosen.
                            !hasNoRequiredFilterSelected && option.contentTypes.any {
                                it in disabledByRequiredOnlyFilter
                            } -> false
                            hasNoDeadlineFilterSelected -> true
                            else -> !option.contentTypes.any {
                                it in disabledByDeadlineFilter
                            }
                        }
                    }
                    else -> true
                }
            }
        )
    }

    /**
     * Four content types use fixed string resources. Any other type falls back to the module
     * title, then the description title, and may return null, which the caller turns into an empty
     * string.
     */
    private fun getContentTypeTitle(
        type: String,
        configurationBean: ConfigurationModule
    ) =
        when (type) {
            "tests" -> context.string(R_2.string.common_tests_text)
            "interviews" -> context.string(R_2.string.common_surveys_text)
            "trajectory" -> context.string(R_2.string.common_trajectories_default_text)
            "learning_programs" -> context.string(R_2.string.common_learning_journeys_text)
            else -> configurationBean.title?.takeIf { it.isNotEmpty() }
                ?: moduleDescriptionProvider.getModuleDescription(configurationBean.id)?.title
        }

    /**
     * Orders options as tests, interviews, competency when both first content types are in that
     * list, otherwise by module order. Example: a tests option with order 7 still sorts before an
     * interviews option with order 1.
     */
    class FilterItemComparator : Comparator<ModuleOption> {
        private val attestationOrder = arrayOf(
            "tests",
            "interviews",
            "competency"
        )
        private fun compareCustom(
            array: Array<String>,
            o1: List<String>,
            o2: List<String>
        ): Int? = run {
            // Only the first content type of each option is compared, so an option with several
            // types is ranked by its first.
            val leftContentTypeItem = o1.firstOrNull()
            val rightContentTypeItem = o2.firstOrNull()
            if (
                leftContentTypeItem in array
                && rightContentTypeItem in array
            ) {
                array.indexOf(leftContentTypeItem).compareTo(array.indexOf(rightContentTypeItem))
            } else {
                null
            }
        }

        override fun compare(o1: ModuleOption, o2: ModuleOption) =
            compareCustom(attestationOrder, o1.contentTypes, o2.contentTypes)
                ?: o1.order.compareTo(o2.order)
    }
}
