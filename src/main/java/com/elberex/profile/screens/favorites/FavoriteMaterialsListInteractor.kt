/*
 * Turns the user's stored favorites into a list of UI components and acts on them. getFavorites
 * merges the compound favorites with offline beans, drops offline beans whose isFavorite is false,
 * and sorts the rest newest first. It then works out which entries are available offline and hands
 * both results to convertData, which builds one item per favorite with a title, an image, a
 * breadcrumb path and type-specific labels. The content-type strings written into
 * TypeStringComponent are what getFilters turns into filters and what updateFavorite maps back to
 * an entity type, so convertData, getIconWide and getFavoriteByContentType must stay in step.
 * fetch and isConnected only delegate to the favorites service and the network state provider.
 */
package com.elberex.profile.screens.favorites

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.StringOptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.FilterByContentTypeProvider
import com.elberex.core.providers.FilterContentByModuleId
import com.elberex.core.providers.FilterItem
import com.elberex.core.providers.StringProvider
import com.elberex.core.providers.UserIconProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.favorites.database.FavoriteMerger
import com.elberex.core.services.favorites.database.FavoriteOfflineBean
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.core.services.favorites.database.FavoritesOfflineProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.repository.LearningNodesRepository
import com.elberex.screens.types.base.interactor.Interactor

import javax.inject.Inject

class FavoriteMaterialsListInteractor @Inject constructor(
    private val contentIconProvider: ContentIconProvider,
    private val nodesRepository: LearningNodesRepository,
    private val programsProvider: LearningProgramsCompoundProvider
) : Interactor() {

    /**
     * Unlike the constructor parameters, these dependencies are looked up from the application
     * assembly when the interactor is created, not injected.
     */
    private val favoriteService = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)
    private val compoundProvider = BaseApp.getApplication().assembly.getInstance(FavoritesCompoundProvider::class.java)

    private val stringProvider = BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    private val userIconProvider = BaseApp.getApplication().assembly.getInstance(UserIconProvider::class.java)
    private val moduleDescriptionProvider =
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    private val favoritesOffline =
        BaseApp.getApplication().assembly.getInstance(FavoritesOfflineProvider::class.java)

    /**
     * Used only by getFavorites to combine the compound favorites with the offline beans before
     * filtering and sorting.
     */
    private val merger =
        BaseApp.getApplication().assembly.getInstance(FavoriteMerger::class.java)

    private val networkStateProvider = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    private val filterProvider = BaseApp.getApplication().assembly.getInstance(FilterByContentTypeProvider::class.java)

    private fun convertData(
        data: List<FavoriteBean>,
        offlineMap: Map<EntityKey, Boolean>
    ): ComponentData =
        ComponentData().apply {
            +ListComponent(data.map { bean ->
                ComponentData().apply {
                    +TitleComponent(bean.name)
                    +ImageComponent(bean.image ?: Image())
                    +IdComponent(bean.entityId)
                    +ImageErrorComponent(getIconWide(bean.entityType))

                    // Path of module, category and entity; it ends at the first missing level
                    +ListComponent(listOf((bean.moduleId.takeIf { it > 0 }?.let {
                        // A positive moduleId uses the bean's own module name. Otherwise the
                        // module comes from the description looked up by entity type. If that
                        // lookup returns null, this first entry is null, and the path becomes
                        // empty even when the category and entity exist.
                        ModuleInfo(it, bean.moduleName)
                    } ?: getModuleDescriptionByContentType(bean.entityType))?.let { info ->
                        ComponentData {
                            +IdComponent(info.id)
                            +TitleComponent(info.title)
                            +OrderComponent(0)
                            +TypeStringComponent("module")
                        }
                    }, bean.categoryId.takeIf { it > 0 }?.let {
                        // A categoryId of 0 or below yields null, which cuts off the entity level
                        // after it as well.
                        ComponentData {
                            +IdComponent(bean.categoryId)
                            +TitleComponent(bean.categoryName)
                            +OrderComponent(1)
                            +TypeStringComponent("category")
                        }
                    }, bean.contextEntityId.takeIf { it > 0 }?.let {
                        ComponentData {
                            +IdComponent(bean.contextEntityId)
                            +TitleComponent(bean.contextEntityName)
                            +OrderComponent(2)
                            +TypeStringComponent("entity")
                        }
                    }).takeWhile { it != null }.filterNotNull())
                    // The map is keyed by the bean's EntityKey. A missing key counts the same as
                    // false, so the item simply gets no offline marker.
                    if (offlineMap[bean.id] == true) {
                        +IsOfflineComponent
                    }
                    // There is no else branch. An unlisted entity type gets only the common
                    // components and no TypeStringComponent, so getFilters skips it.
                    when (bean.entityType) {
                        "learning_program" -> {
                            // Uses the bean's module name if it is non-empty, then the
                            // "learning_items" module title, then an empty string. The info line
                            // prefers the context entity name and falls back to the category name.
                            val moduleInfo =
                                if (bean.moduleName.isNotEmpty()) bean.moduleName else moduleDescriptionProvider.getModuleDescription(
                                    "learning_items"
                                )?.title ?: ""
                            +InfoComponent(
                                bean.contextEntityName.takeIf { it.isNotEmpty() } ?: bean.categoryName
                            )
                            +StringOptionComponent(moduleInfo)
                            +ModuleComponent(bean.moduleId, bean.moduleName)
                            +TypeStringComponent("learning_programs")
                        }
                        "learning_track" -> {
                            // Same module-name fallback as learning programs. Both description and
                            // info show the category name.
                            val moduleInfo =
                                if (bean.moduleName.isNotEmpty()) bean.moduleName else moduleDescriptionProvider.getModuleDescription(
                                    "learning_items"
                                )?.title ?: ""
                            +DescriptionComponent(bean.categoryName)
                            +InfoComponent(bean.categoryName)
                            +StringOptionComponent(moduleInfo)
                            +ModuleComponent(bean.moduleId, bean.moduleName)
                            +TypeStringComponent("trajectory")
                        }
                        "info" -> {
                            // The module title for "infos" serves as both description and option.
                            // A missing description leaves both empty.
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("infos")?.title ?: ""
                            +DescriptionComponent(moduleInfo)
                            +InfoComponent(bean.categoryName)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("info_material")
                        }
                        "task" -> {
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("tasks")?.title ?: ""
                            +DescriptionComponent(moduleInfo)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("task")
                        }
                        "team" -> {
                            +ImageStyleComponent(1)
                            // Team items also set an image style before the labels. The module
                            // title comes from the "team" description.
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("team")?.title ?: ""
                            +DescriptionComponent(moduleInfo)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("team")
                        }
                        "test" -> {
                            +DescriptionComponent(bean.levelName)
                            +StringOptionComponent(stringProvider.getTestTitle())
                            +TypeStringComponent("tests")
                        }
                        "event" -> {
                            // Events show the "events" module title twice, as description and
                            // option, and fall back to an empty string.
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("events")?.title ?: ""
                            +DescriptionComponent(moduleInfo)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("events")
                        }
                        "discover" -> {
                            // Discover items use the "discovers" module title but are tagged
                            // "discover".
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("discovers")?.title
                                    ?: ""
                            +DescriptionComponent(moduleInfo)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("discover")
                        }
                        "interview" -> {
                            +DescriptionComponent(bean.levelName)
                            +StringOptionComponent(stringProvider.getInterviewTitle())
                            +TypeStringComponent("interviews")
                        }
                        "shop_product" -> {
                            +DescriptionComponent(
                                stringProvider.getPointNumberText(
                                    bean.price.toInt()
                                )
                            )
                            +StringOptionComponent(
                                moduleDescriptionProvider.getModuleDescription("shop")?.title ?: ""
                            )
                            +TypeStringComponent("gift")
                        }
                        "info_category" -> {
                            // A category favorite shows its own name. If that name is empty, it
                            // shows the "infos" module title instead.
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("infos")?.title ?: ""
                            val title = if (bean.categoryName.isEmpty()) moduleInfo else bean.categoryName
                            +DescriptionComponent(title)
                            +InfoComponent(title)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("info")
                        }
                        "competency_test" -> {
                            // This is the only branch whose fallback is a literal word rather than
                            // an empty string, so the label is never blank here.
                            val moduleInfo =
                                moduleDescriptionProvider.getModuleDescription("competencies")?.title ?: "competencies"
                            +DescriptionComponent(moduleInfo)
                            +StringOptionComponent(moduleInfo)
                            +TypeStringComponent("competency")
                        }
                    }
                }
            })
        }

    /**
     * Maps a favorite entity type to the same content-type string convertData writes into
     * TypeStringComponent. Any unlisted type becomes an empty string, and that includes
     * "shop_product", which convertData tags "gift".
     */
    private fun getIconWide(sourceType: String): Int {
        val type = when (sourceType) {
            "info" -> "info_material"
            "info_category" -> "info"
            "competency_test" -> "competency"
            "learning_program" -> "learning_programs"
            "learning_track" -> "trajectory"
            "task" -> "task"
            "team" -> "team"
            "event" -> "events"
            "test" -> "tests"
            "interview" -> "interviews"
            "discover" -> "discover"
            else -> ""
        }
        // The mapped content type, possibly empty, is what picks the wide placeholder icon shown
        // when the item image fails.
        return contentIconProvider.getIconWide(type)
    }

    suspend fun fetch() {
        // Delegates to the favorites service. getFavorites reads only the compound and offline
        // providers, never the service.
        favoriteService.fetch()
    }

    /**
     * Builds the whole favorites list: merge, filter, sort, compute offline flags, then convert.
     */
    suspend fun getFavorites(): ComponentData {
        val data = compoundProvider.getFavorites()
        // The non-null assertion below requires getList to return a list. A null result throws
        // NullPointerException before any conversion.
        val offline = favoritesOffline.getList()
        // Beans that are not FavoriteOfflineBean always pass the filter. Offline beans pass only
        // when isFavorite is true. The sort is by createdAt, newest first.
        val merged = merger.mergeList(data, offline!!)
            .filter { (it as Any) !is FavoriteOfflineBean || (it as FavoriteOfflineBean).isFavorite }
            .sortedByDescending { it.createdAt }
        // Groups by entity type so that each learning type needs one bulk offline query. The
        // per-type pair lists are then flattened into one map, and on a duplicate key the later
        // pair wins. Example: two "learning_program" beans with ids 5 and 7, where the provider
        // reports {5: true, 7: false}, give EntityKey("learning_program", 5) → true and
        // EntityKey("learning_program", 7) → false. Only item 5 then gets IsOfflineComponent.
        val convertMap = merged.groupBy { it.entityType }.mapValues { entry ->
            when (entry.key) {
                "learning_program" -> {
                    // Keys are rebuilt as EntityKey(type, id) so they can match bean.id in
                    // convertData. A flag appears only where bean.id equals this rebuilt key.
                    programsProvider.getProgramsOffline(entry.value.map { it.entityId }).map {
                        EntityKey(entry.key, it.key) to it.value
                    }
                }
                "learning_track" -> {
                    nodesRepository.getNodesOfflineMap(entry.value.map { it.entityId }).map {
                        EntityKey(entry.key, it.key) to it.value
                    }
                }
                else -> {
                    // All other types are treated as available offline without a query.
                    entry.value.map { it.id to true }
                }
            }
        }.flatMap {
            it.value
        }.toMap()
        return convertData(
            merged,
            convertMap
        )
    }

    /**
     * Passes the provider's current connectivity answer straight through.
     */
    fun isConnected() = networkStateProvider.isConnected()

    /**
     * Takes the UI content type, for example "trajectory", and maps it back to the entity type,
     * here "learning_track". It always sends a bean with isFavorite set to false, so each call
     * marks the entry as no longer a favorite.
     */
    suspend fun updateFavorite(contentType: String, id: Int) {
        favoriteService.updateFavorite(FavoriteOfflineBean().also {
            it.isFavorite = false
            it.id = EntityKey(getFavoriteByContentType(contentType), id)
        })
    }

    /**
     * Looks up the path's module by entity type when the bean has no positive moduleId. These keys
     * differ from the ones convertData uses for labels. For example, "test" maps to "evaluations"
     * here, and learning programs map to "learning_programs" rather than "learning_items". An
     * unlisted type is passed through unchanged, and a null description drops the whole path.
     */
    private fun getModuleDescriptionByContentType(favoriteType: String): ModuleInfo? {
        return moduleDescriptionProvider.getModuleDescription(when (favoriteType) {
            "learning_program" -> "learning_programs"
            "learning_track" -> "learning_programs"
            "info" -> "infos"
            "task" -> "tasks"
            "team" -> "team"
            "test" -> "evaluations"
            "event" -> "events"
            "discover" -> "discovers"
            "interview" -> "evaluations"
            "shop_product" -> "shop"
            "info_category" -> "infos"
            "competency_test" -> "evaluations"
            else -> favoriteType
        })?.let {
            ModuleInfo(it.id, it.title)
        }
    }

    /**
     * Inverse of the content types written by convertData. For example, "gift" → "shop_product"
     * and "info" → "info_category". Unlisted strings pass through unchanged.
     */
    private fun getFavoriteByContentType(contentType: String): String =
        when (contentType) {
            "discover" -> "discover"
            "interviews" -> "interview"
            "events" -> "event"
            "gift" -> "shop_product"
            "info" -> "info_category"
            "info_material" -> "info"
            "learning_programs" -> "learning_program"
            "task" -> "task"
            "team" -> "team"
            "tests" -> "test"
            "trajectory" -> "learning_track"
            "competency" -> "competency_test"
            else -> contentType
        }

    /**
     * Id and title of the module level in an item's path, taken either from the bean or from the
     * module description.
     */
    class ModuleInfo(val id: Int, val title: String)

    /**
     * Reads the top-level item list and builds one filter candidate per item that has a
     * TypeStringComponent. The module id is present only for learning programs and tracks, which
     * alone carry ModuleComponent; every other item gets null. Duplicates are removed by the
     * candidates' own equality. Without a ListComponent, the result is an empty list and the
     * provider is not called.
     */
    fun getFilters(component: ComponentData): List<FilterItem> =
        (component.data[ListComponent::class.java] as? ListComponent)?.items?.let { items ->
            items.mapNotNull {
                (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type?.let { type ->
                    FilterContentByModuleId(type, (it.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId)
                }
            }.distinct().let {
                filterProvider.getFilters(it)
            }
        } ?: listOf()
}
