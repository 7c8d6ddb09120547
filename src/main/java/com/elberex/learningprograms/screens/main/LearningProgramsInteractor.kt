/*
 * Supplies a learning-programs screen with list data and search results built as ComponentData
 * trees, drawing on the module's compound repository, the locally stored programs, the search API
 * and a favorites service, all resolved from the application assembly. getLearningPrograms runs a
 * repository load and forwards a converted list only when the loaded programs differ from a
 * per-program snapshot kept in viewedLPCache, isCacheDelivered and lastArgs; clearCache resets
 * that snapshot. Grouped search takes the online path when the network is connected and the
 * offline path otherwise. Every search returns a pair whose first list holds tag filters, filled
 * only offline, and whose second holds program and material entries or groups. Offline results
 * mark materials as locked through getLockedMaterialIds, which walks each program's sections in
 * order.
 */
package com.elberex.learningprograms.screens.main

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.core.moduleConfiguration
import com.elberex.core.toBoolean
import com.elberex.core.toImage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.services.PaginationRequestExecutor
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.learningProgramFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import com.elberex.core.services.search.api.SearchApiService
import com.elberex.core.services.search.data.SearchItemDto
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.StatusMaterialProvider
import com.elberex.learningprograms.services.repo.LearningProgramConverter
import com.elberex.learningprograms.services.repo.LearningProgramSimpleConverter
import com.elberex.learningprograms.services.repo.LearningProgramsDatabase
import com.elberex.screens.types.base.interactor.Interactor
import java.util.Locale

/**
 * Change-detection state lives in each instance, so a fresh instance always forwards its first
 * successful load.
 */
@Deprecated("not used, replaced by LearningItemsListScreen")
class LearningProgramsInteractor : Interactor() {

    /**
     * Resolved on first use: asks the SupportServicesStore for the repository registered under
     * this module's id and uses it as a compound repository over LearningProgramsDatabase; every
     * load and every cancel goes through it.
     */
    private val compoundRepository: CompoundRepository<LearningProgramsDatabase> by lazy {
        val repository = BaseApp.getApplication().assembly.getInstance(SupportServicesStore::class.java)
        repository.getRepository(moduleConfiguration.id) as CompoundRepository<LearningProgramsDatabase>
    }

    /**
     * Unlike the lazy fields, the converter, the compound provider and the favorites service are
     * fetched when the interactor is constructed, so they must already be registered in the
     * assembly at that point.
     */
    private val leaningProgramsConverter =
        BaseApp.getApplication().assembly.getInstance(LearningProgramConverter::class.java)
    private val learningProgramsCompoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)

    private val favoritesService =
        BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)

    /**
     * Snapshot of the last forwarded load, mapping program id to the four values compared on the
     * next load; together with isCacheDelivered and lastArgs it decides whether a new repository
     * result reaches the listener.
     */
    private var viewedLPCache: Map<Int, UpdateCacheValue> = emptyMap()
    /**
     * False until the first forwarded load and again after clearCache; while it is false, every
     * successful load is forwarded.
     */
    private var isCacheDelivered = false
    /**
     * Arguments of the last forwarded load, compared element by element with contentEquals, so
     * different args force a forward even when the programs are unchanged.
     */
    private var lastArgs: Array<out Any?> = emptyArray()

    private val networkStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }
    private val materialIconProvider: MaterialIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MaterialIconProvider::class.java)
    }
    private val stringProvider: LearningProgramStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)
    }
    private val userStorage: UserStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    }
    private val statusMaterialProvider: StatusMaterialProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(StatusMaterialProvider::class.java)
    }
    private val leaningProgramsSimpleConverter =
        BaseApp.getApplication().assembly.getInstance(LearningProgramSimpleConverter::class.java)
    private val searchApiServices by lazy {
        BaseApp.getApplication().assembly.getInstance(SearchApiService::class.java)
    }

    /**
     * Read on each access, so the search path is chosen by the network state at call time.
     */
    val isOnline: Boolean
        get() = networkStateProvider.isConnected()


    /**
     * Starts a repository load with the given args and maps its callbacks onto listener. onStart,
     * onError and onCompleted pass straight through, but onSuccess reaches the listener only when
     * the data changed, so an unchanged reload gives start and completion with no success call.
     */
    fun getLearningPrograms(
        listener: EmitListener<List<ComponentData>>,
        vararg args: Any?
    ) {

        compoundRepository.getData(
            EmitBuilder<LearningProgramsDatabase>()
                .onStart { listener.onStart() }
                .onSuccess { data, source: Source ->
                    var isChange = false
                    // Any of these forces a forward: nothing delivered yet, a different program
                    // count, or different args. Example: a snapshot of 3 programs and a load of 4
                    // skips the per-item check. Duplicate ids collapse in the snapshot map, so a
                    // list with repeated ids never matches its count and is always forwarded.
                    if (!isCacheDelivered || data.learningPrograms.size != viewedLPCache.size || lastArgs.contentEquals(
                            args
                        ).not()
                    ) {
                        isChange = true
                    } else {
                        // Same count and same args: each program is compared with its snapshot
                        // entry, and an id missing from the snapshot or any of the four values
                        // differing counts as a change. Example: programs 5, 7 and 9 where the
                        // statistic updatedAt of 7 moved from 100 to 200 sets isChange at 7.
                        data.learningPrograms.forEach {
                            val updateCacheValue = viewedLPCache[it.id]
                            if (updateCacheValue == null || updateCacheValue.programUpdatedAt != it.updatedAt) {
                                isChange = true
                                // return@forEach ends only this item's lambda; later programs are
                                // still visited but cannot reset isChange.
                                return@forEach
                            } else if (updateCacheValue.statisticUpdatedAt != it.statistic?.updatedAt) {
                                isChange = true
                                return@forEach
                            } else if (updateCacheValue.isNew != it.statistic?.isNew) {
                                isChange = true
                                return@forEach
                            } else if (updateCacheValue.downloadStatus != it.download?.status) {
                                isChange = true
                                return@forEach
                            }
                        }
                    }

                    if (isChange) {
                        // The snapshot is rebuilt from the whole new list, replacing the old one,
                        // before conversion and forwarding.
                        viewedLPCache = data.learningPrograms.map {
                            it.id to UpdateCacheValue(
                                it.updatedAt,
                                it.statistic?.updatedAt,
                                it.statistic?.isNew,
                                it.download?.status
                            )
                        }.toMap()
                        // The array itself is stored; later comparisons look at its contents.
                        lastArgs = args
                        isCacheDelivered = true
                        // convert takes only the data, so the args reach the converter through
                        // this setArgs call made just before it.
                        leaningProgramsSimpleConverter.setArgs(*args)
                        val learningPrograms = leaningProgramsSimpleConverter.convert(data)
                        listener.onSuccess(learningPrograms, source)
                    }
                }
                .onError { error -> listener.onError(error) }
                .onCompleted { listener.onCompleted() }
                .build(),
            *args
        )
    }

    /** The tags of this module's stored programs whose name contains [query], most used first. */
    fun convertQueryToTags(query: String): List<ComponentData> =
        leaningProgramsConverter.getSortedTags(
            learningProgramsCompoundProvider.getLearningProgramsByIds().filter { it.moduleId == moduleConfiguration.id },
            query
        ).map { tag ->
            ComponentData {
                +IdComponent(tag.id)
                +TitleComponent(tag.name)
                +OrderComponent(tag.order)
            }
        }

    /** Every found item of one [type] ("learning_program" or "material") for the search's "see all". */
    suspend fun seeAll(type: String, query: String): Pair<List<ComponentData>, List<ComponentData>> =
        searchProgramsAndMaterialsOnlineByType(query, type)

    /**
     * After this the next successful load is always forwarded, even with identical data.
     */
    fun clearCache() {
        viewedLPCache = emptyMap()
        isCacheDelivered = false
    }

    /**
     * Cancels through the same compound repository that getLearningPrograms loads from.
     */
    fun cancel() {
        compoundRepository.cancel()
    }

    /**
     * Online results come from the grouped search API with an empty filter list; offline results
     * come from the stored programs and also carry tag filters.
     */
    suspend fun searchProgramsAndMaterialsGrpupped(query: String):
            Pair<List<ComponentData>, List<ComponentData>> =
        if (isOnline) searchProgramsAndMaterialsOnlineGrouped(query)
        else searchProgramsAndMaterialsOffline(query)

    /**
     * Fetches every page of search results for one type in this module and converts them; only
     * "material" and "learning_program" produce entries, so any other type or an empty result
     * gives two empty lists. The first list is always empty.
     */
    suspend fun searchProgramsAndMaterialsOnlineByType(
        query: String,
        type: String
    ):
            Pair<List<ComponentData>, List<ComponentData>> {
        val otherGroup = ArrayList<ComponentData>()
        val moduleId = moduleConfiguration.id
        val searchItems = object : PaginationRequestExecutor<SearchItemDto>() {
            // Supplies one page to the executor; a response without success or without data yields
            // an empty page.
            override suspend fun request(page: Int): List<SearchItemDto> =
                searchApiServices.getMaterialsByQuery(query, moduleId, type, page).success?.data.orEmpty()
        }.run()
        // Material entries: an image when the DTO converts and has a small URL, otherwise a light
        // icon for the material's type; the id defaults to 0 when missing.
        if (type == "material" && searchItems.isNotEmpty()) {
            val materialData = searchItems.map { searchItem ->
                ComponentData {
                    +TypeStringComponent(searchItem.type.orEmpty())
                    +ClickableComponent()
                    +TitleComponent(searchItem.name.orEmpty())
                    searchItem.image?.toImage()?.getAnySizeUrl(Image.Size.SMALL)?.let {
                        +ImageComponent(
                            value = Image(it)
                        )
                    } ?: run {
                        +ImageErrorComponent(materialIconProvider.getIconLight(searchItem.type.orEmpty()))
                    }
                    +ModuleComponent(
                        value = moduleId,
                        title = moduleConfiguration.title.orEmpty()
                    )
                    +IdComponent(
                        value = searchItem.id ?: 0
                    )
                    // return@let skips the component when the additional data is present but has
                    // no program id; the description below is skipped the same way when the
                    // program name is missing.
                    searchItem.additionalData?.let {
                        +ParentIdComponent(
                            value = it.learningProgramId ?: return@let
                        )
                    }
                    searchItem.additionalData?.let {
                        +DescriptionComponent(value = it.learningProgramName ?: return@let)
                    }
                    +StatusComponent(
                        statusMaterialProvider.getStatusMaterial(
                            searchItem.additionalData?.status
                        )
                    )
                    // After the provider's status, an availability that converts to false adds a
                    // second StatusComponent with LOCKED; a missing availability adds nothing.
                    searchItem.additionalData?.let {
                        it.availability?.let {
                            if (!it.toBoolean()) {
                                +StatusComponent(value = StatusMaterial.LOCKED)
                            }
                        }
                    }
                }
            }
            otherGroup.addAll(materialData)
        } else if (type == "learning_program" && searchItems.isNotEmpty()) {
            // Program entries take their status from the converter and their module from the DTO
            // rather than from this module's configuration; the image needs at least one size, and
            // the id is added only when present.
            val programData = searchItems.map { searchItem ->
                ComponentData {
                    +TypeStringComponent("learning_program")
                    +ClickableComponent()
                    +StatusComponent(
                        leaningProgramsConverter.getProgramStatus(searchItem.additionalData?.status)
                    )
                    +TitleComponent(searchItem.name.orEmpty())
                    searchItem.image?.toImage()?.takeIf {
                        it.hasAnySize()
                    }?.getAnySizeUrl(Image.Size.SMALL)?.let {
                        +ImageComponent(
                            value = Image(it)
                        )
                    } ?: run {
                        +ImageErrorComponent(materialIconProvider.getIconLight(""))
                    }
                    +ModuleComponent(
                        value = searchItem.moduleId ?: 0,
                        title = searchItem.moduleName.orEmpty()
                    )
                    // A new program gets IsNewComponent plus a StatusComponent of NONE, placed
                    // after the converter's status.
                    if (searchItem.additionalData?.isNew.toBoolean()) {
                        +IsNewComponent
                        +StatusComponent(value = StatusMaterial.NONE)
                    }
                    if (searchItem.additionalData?.isFavorite.toBoolean()) {
                        +IsFavoriteComponent
                    }
                    searchItem.id?.let {
                        +IdComponent(
                            value = it
                        )
                    }
                }
            }
            otherGroup.addAll(programData)
        }

        return Pair(emptyList(), otherGroup)
    }

    /**
     * Sends one grouped search with only the query, then keeps the groups belonging to this
     * module. The first group of each type supplies the program and the material items. A group
     * entry is built only when its item list is non-empty, programs first, so the second list
     * holds zero, one or two groups, and the first list is always empty.
     */
    private suspend fun searchProgramsAndMaterialsOnlineGrouped(query: String):
            Pair<List<ComponentData>, List<ComponentData>> {
        val moduleId = moduleConfiguration.id
        val onlineSearchModuleResponse =
            searchApiServices.getGroupedMaterialsByQuery(query = query)
        val groupedMaterials = onlineSearchModuleResponse.success?.data?.filter {
            it.moduleId == moduleId
        } ?: emptyList()
        val allLearningPrograms = groupedMaterials.filter {
            it.type == "learning_program"
        }.firstOrNull()?.items ?: emptyList()
        val allMaterials = groupedMaterials.find {
            it.type == "material"
        }?.items ?: emptyList()

        val filteredMaterials = HashMap<Pair<Int, String>, List<SearchItemDto>>()
        allLearningPrograms.forEach { program ->
            val materials = allMaterials.filter { material ->
                material.additionalData?.learningProgramId == program.id
            }.filter { material ->
                material.name?.lowercase(Locale.getDefault())?.contains(query) == true
            }
            filteredMaterials[Pair(program.id ?: 0, program.name.orEmpty())] = materials
        }

        val learningProgramsGroup = if (allLearningPrograms.isNotEmpty()) {
            ComponentData {
                +IdComponent(moduleId)
                // type id of the learning programs group
                +TypeIdComponent(-506119581)
                +TitleComponent(
                    stringProvider.learningProgramsText
                )
                +TypeStringComponent("learning_program")
                +IsGroupComponent
                // Each program entry is built the same way as in the by-type search.
                val programsList = allLearningPrograms.map { program ->
                    ComponentData {
                        +TypeStringComponent("learning_program")
                        +ClickableComponent()
                        +StatusComponent(
                            leaningProgramsConverter.getProgramStatus(program.additionalData?.status)
                        )
                        +TitleComponent(program.name.orEmpty())
                        program.image?.toImage()?.takeIf {
                            it.hasAnySize()
                        }?.getAnySizeUrl(Image.Size.SMALL)?.let {
                            +ImageComponent(
                                value = Image(it)
                            )
                        } ?: run {
                            +ImageErrorComponent(materialIconProvider.getIconLight(""))
                        }
                        +ModuleComponent(
                            value = program.moduleId ?: 0,
                            title = program.moduleName.orEmpty()
                        )
                        if (program.additionalData?.isNew.toBoolean()) {
                            +IsNewComponent
                            +StatusComponent(value = StatusMaterial.NONE)
                        }
                        if (program.additionalData?.isFavorite.toBoolean()) {
                            +IsFavoriteComponent
                        }
                        program.id?.let {
                            +IdComponent(
                                value = it
                            )
                        }
                    }
                }
                +ListComponent(value = programsList)
            }
        } else null

        val materialsGroup = if (allMaterials.isNotEmpty()) {
            ComponentData {
                +IdComponent(moduleId)
                // type id of the materials group
                +TypeIdComponent(299066663)
                +TitleComponent(
                    stringProvider.materialsText
                )
                +TypeStringComponent("material")
                +IsGroupComponent

                // Materials are listed as the group returned them, with no query filtering at this
                // point.
                val materialsData = allMaterials.map { material ->
                    ComponentData {
                        +TypeStringComponent(material.type.orEmpty())
                        +ClickableComponent()
                        +TitleComponent(material.name.orEmpty())
                        material.image?.toImage()?.getAnySizeUrl(Image.Size.SMALL)?.let {
                            +ImageComponent(
                                value = Image(it)
                            )
                        } ?: run {
                            +ImageErrorComponent(
                                materialIconProvider.getIconLight(material.type.orEmpty())
                            )
                        }
                        +ModuleComponent(
                            moduleId,
                            title = moduleConfiguration.title.orEmpty()
                        )
                        +IdComponent(value = material.id ?: 0)
                        // Parent id and description come from the additional data and are skipped
                        // when missing, as in the by-type search.
                        material.additionalData?.let {
                            +ParentIdComponent(
                                value = it.learningProgramId ?: return@let
                            )
                        }
                        material.additionalData?.let {
                            +DescriptionComponent(
                                value = it.learningProgramName ?: return@let
                            )
                        }
                        +StatusComponent(
                            statusMaterialProvider.getStatusMaterial(material.additionalData?.status))
                        material.additionalData?.let {
                            it.availability?.let {
                                if (!it.toBoolean()) {
                                    +StatusComponent(value = StatusMaterial.LOCKED)
                                }
                            }
                        }
                    }
                }
                +ListComponent(value = materialsData)
            }
        } else null

        // The programs group, when built, always comes before the materials group.
        val otherGroups = ArrayList<ComponentData>()
        learningProgramsGroup?.let {
            otherGroups.add(it)
        }
        materialsGroup?.let {
            otherGroups.add(it)
        }

        return Pair(emptyList(), otherGroups)
    }

    /**
     * Searches the stored programs of this module by name without network access. Programs whose
     * own name contains the query form the programs group; materials whose name contains the
     * query, taken from every section of every module program, form the materials group. The first
     * list returned holds the module's tags sorted for the query.
     */
    private fun searchProgramsAndMaterialsOffline(query: String):
            Pair<List<ComponentData>, List<ComponentData>> {
        val allLPs = learningProgramsCompoundProvider.getLearningProgramsByIds()
        val learningPrograms = allLPs.filter {
            return@filter it.moduleId == moduleConfiguration.id
        }

        val filteredMaterials = HashMap<Pair<Int, String>, List<LearningProgramMaterial>>()
        // Keyed by program id and name; a program with no sections or no matching materials gets
        // an empty list, so the map has one entry per module program.
        learningPrograms.forEach { program ->
            val materials = program.sections?.map {
                it.materials ?: emptyList()
            }?.flatten()?.filter {
                it.name.lowercase(Locale.getDefault()).contains(query)
            } ?: emptyList()
            filteredMaterials[Pair(program.id, program.name)] = materials
        }

        // Example: two programs with 2 and 0 matching materials give 2, so the materials group is
        // built with two entries.
        val materialsCount = filteredMaterials.values.sumOf { it.size }

        // Programs whose own name contains the query; only these appear in the programs group.
        val materialsWithFilter = learningPrograms.filter {
            it.name.lowercase(Locale.getDefault()).contains(query)
        }

        val learningProgramsGroup = if (materialsWithFilter.isNotEmpty()) {
            ComponentData {
                +IdComponent(moduleConfiguration.id)
                // type id of the learning programs group
                +TypeIdComponent(-506119581)
                +TitleComponent(
                    stringProvider.learningProgramsText
                )
                +TypeStringComponent("learning_program")
                +IsGroupComponent

                val programsList = materialsWithFilter.map { learningProgram ->
                    ComponentData {
                        +TypeStringComponent("learning_program")
                        +ClickableComponent()
                        // HasMaterialsComponent is added only when isMaterialsDownload holds for
                        // this program.
                        if (isMaterialsDownload(learningProgram)) {
                            +HasMaterialsComponent
                        }
                        +StatusComponent(
                            leaningProgramsConverter.getProgramStatus(learningProgram)
                        )
                        +TitleComponent(learningProgram.name)
                        // The wide image is used only if it has a size; otherwise the generic
                        // light icon is shown.
                        learningProgram.imageWide?.takeIf { it.hasAnySize() }
                            ?.let { +ImageComponent(value = it) } ?: +ImageErrorComponent(
                            materialIconProvider.getIconLight("")
                        )
                        +ModuleComponent(
                            learningProgram.moduleId,
                            learningProgram.moduleName
                        )
                        // A program without statistic is never marked as new.
                        learningProgram.statistic?.let { statistic ->
                            if (statistic.isNew) {
                                +IsNewComponent
                                +StatusComponent(value = StatusMaterial.NONE)
                            }
                        }
                        if (learningProgram.isFavorite) +IsFavoriteComponent
                        +IdComponent(learningProgram.id)
                    }
                }
                +ListComponent(value = programsList)
            }
        } else null

        val materialsGroup = if (materialsCount != 0) {
            ComponentData {
                +IdComponent(moduleConfiguration.id)
                // type id of the materials group
                +TypeIdComponent(299066663)
                +TitleComponent(
                    stringProvider.materialsText
                )
                +TypeStringComponent("material")
                +IsGroupComponent

                +ListComponent(
                    value = getMaterialsDataList(
                        filteredMaterials,
                        learningPrograms
                    )
                )
            }
        } else null

        val otherGroups = ArrayList<ComponentData>()
        learningProgramsGroup?.let {
            otherGroups.add(it)
        }

        materialsGroup?.let {
            otherGroups.add(it)
        }

        // Tags are sorted over all module programs, not only the matching ones, with the query
        // passed to the converter.
        val filters = leaningProgramsConverter.getSortedTags(learningPrograms, query)
            .map { tag ->
                ComponentData {
                    +IdComponent(tag.id)
                    +TitleComponent(tag.name)
                    +OrderComponent(tag.order)
                }
            }
        return Pair(filters, otherGroups)
    }

    /**
     * True when the program has at least one material and the total count of materials across
     * sections equals the total count of materialLight entries. Sections with null materials are
     * skipped in the first count while their materialLight entries still count. Example: sections
     * with 3 and 2 materials and 3 and 2 light entries give 5 against 5, so true; no sections
     * gives false.
     */
    private fun isMaterialsDownload(learningProgram: LearningProgram): Boolean {
        val materials = learningProgram.sections?.mapNotNull {
            it.materials
        }?.flatten()

        val materialLights = learningProgram.sections?.map {
            it.materialLight
        }?.flatten()

        return !materials.isNullOrEmpty() && materialLights != null && materialLights.size == materials.size
    }

    private fun getMaterialsDataList(
        data: HashMap<Pair<Int, String>, List<LearningProgramMaterial>>,
        programs: List<LearningProgram>
    ): List<ComponentData> {
        // Locked ids are computed once per program before any entry is built; a key whose program
        // is not in programs gets an empty list, because getLockedMaterialIds returns empty for
        // null.
        val lockedMaterialIds = HashMap<Int, List<Int>>()
        data.forEach {
            lockedMaterialIds[it.key.first] = getLockedMaterialIds(
                programs.find { program -> program.id == it.key.first }
            )
        }
        // HashMap iteration order is unspecified, so the materials of different programs follow no
        // set order; within one program they keep their filtered section order.
        return data.flatMap { entryMaterialsData ->
            val learningProgram = programs.find {
                it.id == entryMaterialsData.key.first
            }
            // Computed once per program and shared by all of its material entries.
            val isDownload = learningProgram?.let { isMaterialsDownload(it) } ?: false


            entryMaterialsData.value.map { material ->
                ComponentData {
                    +TypeStringComponent(material.type)
                    +ClickableComponent()
                    +TitleComponent(material.name)
                    material.image?.let {
                        +ImageComponent(value = it)
                    } ?: run {
                        +ImageErrorComponent(
                            materialIconProvider.getIconLight(material.type)
                        )
                    }
                    +ModuleComponent(
                        moduleConfiguration.id,
                        moduleConfiguration.title.orEmpty()
                    )
                    +IdComponent(material.id)
                    if (isDownload) {
                        +HasMaterialsComponent
                    }
                    +ParentIdComponent(entryMaterialsData.key.first)
                    +DescriptionComponent(entryMaterialsData.key.second)
                    // The status comes only from a present statistic; LOCKED is then added when
                    // this program's locked list contains the material.
                    material.statistic?.let {
                        +StatusComponent(
                            statusMaterialProvider.getStatusMaterial(material.statistic))
                    }
                    lockedMaterialIds[entryMaterialsData.key.first]?.let { ids ->
                        if (ids.contains(material.id)) +StatusComponent(value = StatusMaterial.LOCKED)
                    }
                }
            }
        }
    }

    /**
     * Returns the ids of materials placed after the first required material that is not yet
     * successful, walking the sections by their order and each section's materials by their
     * materialLight order. Nothing is locked when the user may skip materials, the program is
     * null, or the program allows skipping.
     */
    fun getLockedMaterialIds(program: LearningProgram?): List<Int> {
        return if (userStorage.user.isAllowSkipMaterials || program == null || program.allowSkipMaterial)
            emptyList() else {
            val lockedMaterials = ArrayList<Int>()

            var hasBlockInLearning = false
            // A material without a materialLight entry has a null sort key and sorts before the
            // others in its section.
            program.sections?.sortedBy { it.order }?.forEach { section ->
                section.materials?.sortedBy { material ->
                    section.materialLight.find { it.id == material.id }?.order
                }?.forEach {
                    // The check comes before the block is set, so the blocking material itself
                    // stays unlocked. Example: A required and in progress, followed by B and C,
                    // locks B and C but not A; once set, the block also locks every material in
                    // later sections.
                    if (hasBlockInLearning) {
                        lockedMaterials.add(it.id)
                    }
                    val required = section.materialLight.find { materialLight ->
                        materialLight.id == it.id
                    }?.isRequired ?: false

                    val status = statusMaterialProvider.getStatusMaterial(it.statistic)

                    // A material missing from materialLight counts as not required.
                    if (required && status != StatusMaterial.SUCCESS) {
                        hasBlockInLearning = true
                    }
                }
            }

            lockedMaterials
        }
    }

    /**
     * Builds a favorite record from the stored program with this id and sends it to the favorites
     * service, passing value as the last argument; if no stored program has the id, nothing is
     * sent.
     */
    suspend fun setIsFavorite(id: Int, value: Boolean) {
        learningProgramsCompoundProvider.getLearningProgramsByIds(id).firstOrNull()
            ?.let {
                favoritesService.updateFavorite(
                    learningProgramFavorite(
                        id,
                        it.name,
                        it.moduleId,
                        it.moduleName,
                        it.imageWide,
                        it.category.id,
                        it.category.name,
                        it.deadlineForPassingAt,
                        it.deadlineForPassingNoticeForTime,
                        null,
                        null,
                        null,
                        value,
                    )
                )
            }
    }

    /**
     * Per-program values compared between loads; a null on one side matches only a null on the
     * other.
     */
    private class UpdateCacheValue(
        val programUpdatedAt: Long?,
        val statisticUpdatedAt: Long?,
        val isNew: Boolean?,
        val downloadStatus: String?,
    )
}
