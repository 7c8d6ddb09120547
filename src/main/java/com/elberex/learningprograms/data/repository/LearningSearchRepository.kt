/*
 * Runs three searches and merges them: items through the items repository, materials by scanning
 * the stored programs, and, only when isOnline, one page of the server's search. Local results
 * come first, and a remote hit is kept only if no local result has the same type and id. The
 * requested type goes to the server in its server spelling, but the local searches ignore it, so
 * the last filter in search trims them. A failed server call leaves only the local results, while
 * coroutine cancellation still propagates.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.search.api.SearchApi
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.models.LearningSearchModel
import com.elberex.learningprograms.services.StatusMaterialProvider
import kotlin.coroutines.cancellation.CancellationException

/**
 * Searches the learning items of a module: tracks and programs by name, and the materials of the
 * stored programs. Online, the server's search adds what is not stored on the device.
 */
class LearningSearchRepository(
    private val api: SearchApi,
    private val itemsRepository: LearningItemsRepository,
    private val nodesRepository: LearningNodesRepository,
    private val statusMaterialProvider: StatusMaterialProvider,
    private val programsProvider: LearningProgramsCompoundProvider,
    private val userStorage: UserStorage
) {

    /** The results of [query] of [type] (all types when null), local ones first. */
    suspend fun search(moduleId: Int, query: String, type: String?, isOnline: Boolean): List<LearningSearchModel> {
        // Both local searches run before the remote one, and this order is the order of the
        // result: items, then materials.
        val local = searchItems(moduleId, query) + searchMaterials(moduleId, query)
        val remote = if (isOnline) searchRemote(moduleId, query, type) else emptyList()
        // Keys pair the type with the id, so a material and a program that share an id do not hide
        // each other.
        val known = local.map { it.type to it.id }.toSet()
        // The type filter runs after merging because the local searches return every type; with
        // type "material", for example, local tracks and programs are dropped here.
        return (local + remote.filter { (it.type to it.id) !in known })
            .filter { type == null || it.type == type }
    }

    private suspend fun searchItems(moduleId: Int, query: String): List<LearningSearchModel> {
        // Name matching is left to getProgramItems, through the query field of a fresh filter
        // query.
        val items = itemsRepository.getProgramItems(moduleId, LearningItemFilterQuery().apply { this.query = query })
        // Items get no parent and are never locked; the category name serves as the description.
        return items.map { item ->
            LearningSearchModel(
                id = item.id,
                type = item.contentType,
                parentId = null,
                title = item.name,
                description = item.category.name,
                image = item.image,
                status = item.status.status,
                isNew = item.status.isNew,
                isLocked = false
            )
        }
    }

    /**
     * Reads only the programs stored for the module, so materials of programs not on the device
     * are never found here.
     */
    private fun searchMaterials(moduleId: Int, query: String): List<LearningSearchModel> {
        // A user flag of 1 lets the user skip materials in every program.
        val canSkip = userStorage.getUser().allowSkipMaterials == 1
        // Sections are flattened in order, so the index below counts materials across the whole
        // program, not within one section.
        return programsProvider.getLearningPrograms(moduleId).flatMap { program ->
            val materials = program.sections.orEmpty().flatMap { it.materials.orEmpty() }
            // Matching ignores case; an empty query matches every material, since every string
            // contains the empty string.
            materials.mapIndexedNotNull { index, material ->
                if (!material.name.contains(query, true)) return@mapIndexedNotNull null
                LearningSearchModel(
                    id = material.id,
                    type = "material",
                    parentId = program.id,
                    title = material.name,
                    description = program.name,
                    image = program.imageWide?.url?.let { ImageModel(FileModel(it, 0L)) },
                    status = statusMaterialProvider.getStatusMaterial(material.statistic),
                    isNew = false,
                    // Without skipping, a material opens only when every one before it is passed.
                    isLocked = !canSkip && !program.allowSkipMaterial && materials.take(index).any {
                        // Example: statuses SUCCESS, IN_PROGRESS, ASSIGNED lock only the third;
                        // the first is never locked because take(0) is empty.
                        statusMaterialProvider.getStatusMaterial(it.statistic) != StatusMaterial.SUCCESS
                    }
                )
            }
        }
    }

    /**
     * Only page 1 with PAGE_SIZE results is requested, so later pages of the server's results are
     * not used.
     */
    private suspend fun searchRemote(moduleId: Int, query: String, type: String?): List<LearningSearchModel> {
        val response = try {
            api.search(query, type?.let(::toServerType), 1, PAGE_SIZE).success
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general catch, so a cancelled search stops
            // instead of going on with local results.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other failure is logged and becomes null, which orEmpty below turns into no
            // remote results.
            null
        }
        // Stored materials give remote hits their status from the local statistic; an id that is
        // not stored passes a null statistic.
        val stored = programsProvider.getMaterials().associateBy { it.id }
        return response.orEmpty().mapNotNull { dto ->
            val id = dto.entityId ?: return@mapNotNull null
            // Hits without an entity id, or with a type toLocalType does not know, are dropped.
            val localType = toLocalType(dto.entityType) ?: return@mapNotNull null
            LearningSearchModel(
                id = id,
                type = localType,
                parentId = if (localType == "material") findProgramOf(moduleId, id) else null,
                title = dto.title.orEmpty(),
                description = dto.snippet.orEmpty(),
                image = dto.image?.origin?.url?.let { ImageModel(FileModel(it, 0L)) },
                status = statusMaterialProvider.getStatusMaterial(stored[id]?.statistic),
                isNew = false,
                isLocked = false
            )
        }
    }

    /**
     * Returns the id of the first stored program whose sections hold the material, or null; it
     * reads the programs again for each remote material.
     */
    private fun findProgramOf(moduleId: Int, materialId: Int): Int? =
        programsProvider.getLearningPrograms(moduleId).firstOrNull { program: LearningProgram ->
            program.sections.orEmpty().any { section -> section.materials.orEmpty().any { it.id == materialId } }
        }?.id

    /**
     * Only the two item types are renamed; any other type, such as "material", is sent as it is.
     */
    private fun toServerType(type: String) = when (type) {
        "trajectory" -> "learning_track"
        "learning_programs" -> "learning_program"
        else -> type
    }

    /**
     * Accepts both the server and the local spelling of each type and returns null for anything
     * else.
     */
    private fun toLocalType(type: String?) = when (type) {
        "learning_track", "trajectory" -> "trajectory"
        "learning_program", "learning_programs" -> "learning_programs"
        "material", "materials" -> "material"
        else -> null
    }

    companion object {
        private const val PAGE_SIZE = 50
    }
}
