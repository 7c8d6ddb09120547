/*
 * Builds and applies a module filter over component tiles. createOptions groups configured content
 * types, or else the given items, by module configuration and turns each group into one or more
 * ModuleOption entries. apply keeps the items whose module id and type string match a selected
 * option. Options are deduplicated by module id and content types, sorted with
 * FilterItemComparator, and wrapped in a multiple-choice FilterGroup. Its availability callback
 * disables options whose content types clash with selected required or deadline options.
 * Dependencies are resolved lazily from the application assembly, so each is first fetched when
 * createOptions or the callback uses it.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.utils.CoreStringProvider

/**
 * When contentTypes is non-empty, options come from configuration for those types instead of from
 * the items passed to createOptions.
 */
class ModuleComponentFilter(private val contentTypes: List<String>? = null) : Filter<ComponentData> {

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val stringProvider: CoreStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java)
    }

    private val moduleDescriptionProvider: ModuleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    private val contentTypeConverter: ContentTypeConverter by lazy {
        BaseApp.getApplication().assembly.getInstance(ContentTypeConverter::class.java)
    }

    /**
     * Beans whose type is listed here get one option per content type instead of one option per
     * module.
     */
    private val splitByContentType = listOf("evaluations")
    private val disabledByRequiredOnlyFilter = arrayOf("tests", "interviews")
    private val disabledByDeadlineFilter =
        arrayOf("tests", "interviews", "events")
    private val filterComparator = FilterItemComparator()

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        val moduleFilterArgs = arguments.filterIsInstance<ModuleOption>()

        // With no module option selected, the list is returned unchanged.
        if (moduleFilterArgs.isEmpty()) return items

        // Results are concatenated per selected option, so an item matching two selected options
        // appears once for each match, in the order of the arguments.
        return moduleFilterArgs.flatMap { arg ->
            items.filter {
                val tile = it.data[ModuleComponent::class.java] as? ModuleComponent
                val typeString = it.data[TypeStringComponent::class.java] as? TypeStringComponent

                // An item without a ModuleComponent or TypeStringComponent never matches, because
                // a null module id or type makes the condition false.
                tile?.moduleId == arg.moduleId
                        && typeString?.type?.let {
                            arg.contentTypes.contains(it)
                        } ?: false
            }
        }
    }

    override fun createOptions(items: List<ComponentData>): FilterGroup {
        // Each requested type is converted to a module type, using an empty string when conversion
        // gives null. Every resulting bean maps to its own content types, restricted to those
        // requested. associate keeps the last value for a repeated bean.
        val configurationBeans = if (!contentTypes.isNullOrEmpty()) {
            contentTypes
                .flatMap { configurationManager.getModuleConfigurationForType(contentTypeConverter.toModuleType(it) ?: "") }
                .associate { it to contentTypeConverter.toContentTypes(it.type).filter(contentTypes::contains) }
        } else {
            // Items are keyed by the configuration for their module id, falling back to the
            // support configuration of their type's module type. The key can be null.
            items
                .groupBy {
                    val moduleId = (it.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                    val type = (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                    moduleId?.let(configurationManager::getModuleConfiguration)
                        ?: type?.let(contentTypeConverter::toModuleType)?.let(configurationManager::getSupportModuleConfiguration)
                }
                .mapValues { entry ->
                    entry.value.mapNotNull { tile ->
                        val typeString = tile.data[TypeStringComponent::class.java] as? TypeStringComponent
                        // Values are the type strings of the grouped items and may contain
                        // duplicates.
                        typeString?.type
                    }
                }
        }

        // Null keys produce no options. The later toSet drops options with equal module id and
        // content types, whatever their titles or order.
        val moduleOptions = configurationBeans.keys.flatMap {
            it?.let { bean ->
                if (splitByContentType.contains(bean.type)) {
                    // Example: a bean of type "evaluations" mapped to ["tests", "x"] yields two
                    // options sharing bean.id, with contentTypes ["tests"] and ["x"].
                    configurationBeans[bean]?.map { contentType ->
                        ModuleOption(
                            getContentTypeTitle(contentType, bean) ?: "",
                            bean.id,
                            listOf(contentType),
                            bean.order ?: 0
                        )
                    }.orEmpty()
                } else {
                    // The title falls back from the bean title to the module description title,
                    // then to an empty string.
                    listOf(
                        ModuleOption(
                            bean.title?.takeIf { it.isNotEmpty() } ?: moduleDescriptionProvider.getModuleDescription(bean.id)?.title
                                ?: "",
                            bean.id,
                            configurationBeans[bean].orEmpty(),
                            bean.order ?: 0
                        )
                    )
                }
            }.orEmpty()

        }.toSet().sortedWith(filterComparator)

        return FilterGroup(
            stringProvider.filterModulesString,
            null,
            type = FilterGroup.Type.Multiple(),
            options = moduleOptions,
            availabilityProvider = { option, args ->
                if (option is ModuleOption) {

                    val requiredNotSelected = args.none { it is RequiredComponentFilter.RequiredOption }

                    // A deadline choice counts as absent when no DeadlineStatusOption is selected
                    // or when any selected one has type 0.
                    val deadlineNotSelected = args.filterIsInstance<DeadlineStatusComponentFilter.DeadlineStatusOption>().let {
                        it.isEmpty() || it.any { option ->
                            option.type == 0
                        }
                    }

                    // Options with content types that conflict with the selected required/deadline filters are disabled
                    if (!requiredNotSelected && option.contentTypes.any { contentType ->
                            disabledByRequiredOnlyFilter.any {
                                contentType == it
                            }
                        }) {
                        // The required check wins over the deadline check.
                        false
                    } else if (deadlineNotSelected) {
                        true
                    } else {
                        // Example: an option ["events"] with a deadline option of type 1 selected
                        // is disabled, but ["evaluations"] stays enabled.
                        option.contentTypes.any { contentType ->
                            disabledByDeadlineFilter.any {
                                contentType == it
                            }
                        }.not()
                    }
                } else true
            }
        )
    }

    /**
     * Singular and plural test and interview types get fixed strings. Other types use the module
     * title fallback and may return null.
     */
    private fun getContentTypeTitle(contentType: String, configurationBean: ConfigurationModule): String? = when (contentType) {
        "interviews", "interview" -> stringProvider.surveysFilterTitle
        "test", "tests" -> stringProvider.testsFilterTitle
        else -> {
            configurationBean.title?.takeIf { it.isNotEmpty() } ?: moduleDescriptionProvider.getModuleDescription(configurationBean.id)?.title
        }
    }

    class ModuleOption(title: String, val moduleId: Int, val contentTypes: List<String>, val order: Int) : FilterOption(title) {

        constructor(title: String, moduleId: Int, contentType: String) : this(title, moduleId, listOf(contentType), 0)

        /**
         * Title and order are ignored, so options differing only in those compare equal.
         */
        override fun equals(other: Any?): Boolean =
            if (other is ModuleOption) moduleId == other.moduleId && contentTypes == other.contentTypes else false

        /**
         * The hash uses the same two fields as equals.
         */
        override fun hashCode(): Int = moduleId * 31 + contentTypes.hashCode()
    }

    /**
     * If both options start with a content type in attestationOrder, they sort by its position.
     * Otherwise they sort by order. Example: "tests" sorts before "competency" even if its order
     * value is larger.
     */
    class FilterItemComparator : Comparator<ModuleOption> {
        private val attestationOrder = arrayOf(
            "tests",
            "interviews",
            "competency"
        )

        private fun compareCustom(array: Array<String>, o1: List<String>, o2: List<String>): Int? {
            val item1 = o1.firstOrNull()
            val item2 = o2.firstOrNull()

            // Only the first content type of each option is considered. Null tells compare to fall
            // back to the order field.
            return if (item1 != null && item2 != null && item1 in array && item2 in array) {
                array.indexOf(item1).compareTo(array.indexOf(item2))
            } else null
        }

        override fun compare(o1: ModuleOption, o2: ModuleOption): Int =
            compareCustom(attestationOrder, o1.contentTypes, o2.contentTypes)
                ?: run {
                    o1.order.compareTo(o2.order)
                }
    }
}
