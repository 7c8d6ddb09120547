/*
 * Keeps a local store of learning items (trajectories, learning programs and events) in step with
 * the server and builds the filtered, sorted models the screens read. `fetch` pulls content and
 * then statistic page by page. It deletes local rows the server no longer lists and downloads
 * again only the ids whose update stamp changed. `getProgramItems` joins each stored item with its
 * statistic, category, tags, favorites, downloads, offline state and "is new" events into one
 * `LearningItemModel`. The node and next-node methods put the same models, or placeholders built
 * by `toLearningItem`, into a track's node list.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.categories.data.CategoriesRepository
import com.elberex.categories.data.TagsRepository
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.model.TagModel
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.ext.receivePages
import com.elberex.core.toModel
import com.elberex.core.data.Certificate
import com.elberex.core.data.CertificateItem
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.favorites.database.FavoritesCompoundProvider
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.LearningItemFilterQuery
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.post.LearningItemsPostDto
import com.elberex.learningprograms.data.api.post.LearningItemsStatisticPostDto
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.elberex.learningprograms.data.api.response.LearningUpdateDto
import com.elberex.learningprograms.data.db.providers.LearningItemsProvider
import com.elberex.learningprograms.data.db.providers.LearningItemsStatisticProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.model.LearningDeadlineModel
import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import com.elberex.learningprograms.data.model.LearningNodeModel
import com.elberex.learningprograms.data.models.EventItemModel
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.data.models.LearningItemNodeModel
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository
import java.sql.SQLException
import kotlin.math.max

/**
 * Every collaborator is injected, and none is created here except the per-module program
 * repositories held in `compoundRepositoryCache`.
 */
class LearningItemsRepository(
        private val api: LearningItemsApi,
        private val db: LearningItemsProvider,
        private val statisticDb: LearningItemsStatisticProvider,
        private val nodesRepository: LearningNodesRepository,
        private val programsProvider: LearningProgramsCompoundProvider,
        private val learningProgramHelper: LearningProgramHelper,
        private val deadlineProvider: DeadlineProvider,
        private val categoriesRepository: CategoriesRepository,
        private val tagsRepository: TagsRepository,
        private val favoritesProvider: FavoritesCompoundProvider,
        private val certificateProvider: CertificateProvider,
        private val downloadManager: DownloadManager,
        private val isNewEntityRepository: IsNewEntityRepository,
        private val eventItemsRepository: EventItemsRepository,
) {
    /**
     * These names use the local type spelling ("trajectory", "learning_programs", "events"), not
     * the server's singular forms, so callers must map server types before checking them.
     */
    private val supportedTypes = mutableListOf(
            "trajectory",
            "learning_programs",
            "events"
    )

    /**
     * `getNextNode` calls this after mapping the type, so a server "learning_track" is checked as
     * "trajectory" and passes, while an unmapped type such as "test" fails.
     */
    fun isItemSupported(type: String) =
            supportedTypes.contains(type)

    /**
     * Holds one program repository per module id for the life of this repository; the map is a
     * plain mutable map with no locking.
     */
    private val compoundRepositoryCache = mutableMapOf<Int, LearningProgramCompoundRepository>()

    /**
     * Creates the repository on the first request for a module and returns the same instance on
     * later calls with that id.
     */
    private fun getProgramRepository(moduleId: Int): LearningProgramCompoundRepository {
        return compoundRepositoryCache.getOrPut(moduleId) {
            LearningProgramCompoundRepository(moduleId)
        }
    }

    /**
     * Runs its steps one after another, each awaited before the next. Program statistic is sent
     * first, then categories and tags are refreshed, then content and then statistic are pulled.
     */
    suspend fun fetch(moduleId: Int) {
        getProgramRepository(moduleId).sendStatistics()
        categoriesRepository.fetch(moduleId, "learning_items")
        tagsRepository.fetch(moduleId)

        // Content is synced before statistic, so new items are already stored when their statistic
        // rows arrive.
        fetchContent(moduleId)
        fetchStatistic(moduleId)
    }

    /**
     * With a null query every stored item of the module is returned, unfiltered, in the default
     * order (highest `order` first).
     */
    suspend fun getProgramItems(
            moduleId: Int,
            query: LearningItemFilterQuery? = null
    ): List<LearningItemModel> {
        // The database query already narrows by category, ids and direct availability. The
        // remaining query fields are applied in memory after mapping.
        val items = db.getListByQuery(
                moduleId = moduleId,
                categoryId = query?.categoryId,
                ids = query?.ids,
                isDirect = query?.isDirectAvailable
        ).query()

        // `item.id` is the type-qualified key built by `LearningItemId.get(type, entityId)`, while
        // `entityId` is the bare number; the lookups below use one or the other on purpose.
        val itemIds = items.map { it.id }
        // Only trajectories and programs are split out. Events get no program statistic, download
        // or offline lookup, so those flags stay false for them.
        val trajectories = items.filter { it.entityType == "trajectory" }.map { it.entityId }
        val programs = items.filter { it.entityType == "learning_programs" }.map { it.entityId }

        //fetch local statistic
        val local = statisticDb.getListByIds(itemIds)

        //fetch program statistic
        val programsStatistic = if (programs.isNotEmpty()) {
            // Live program rows are turned into statistic rows, so a program shows its current
            // local progress rather than only the last synced statistic.
            programsProvider.getLearningProgramsByIds(*programs.toIntArray(), moduleId = moduleId)
        } else {
            emptyList()
        }.map { item ->
            toLearningItemStatistic(item)
        }

        // Program statistic comes second in the sum, so for an item id present in both maps the
        // program-derived entry replaces the locally stored one. Entries are keyed by item id,
        // which includes the type.
        val statistic = local.associateBy { it.id } +
                programsStatistic.associateBy { it.id }


        // When a category filter is set, only that one category is loaded. Items whose category is
        // not found later get a placeholder category with an empty name and order 0.
        val categories = categoriesRepository
                .getCategories(moduleId, "learning_items", query?.categoryId?.let(::listOf))
                .associateBy { it.id }


        // Tag ids are de-duplicated across all items, so each tag is loaded once.
        val tagsMap = tagsRepository.getTags(moduleId, items.flatMap { it.tags }.toSet().toList())
                .associateBy { it.id }


        // Favorites are stored under other type names, so each local type is renamed before the
        // lookup ("learning_programs" to "learning_program", "trajectory" to "learning_track").
        // One query is made per type group.
        val favoritesMap = items.groupBy { it.entityType }
                .map { entry ->
                    when (entry.key) {
                        "learning_programs" -> "learning_program"
                        "trajectory" -> "learning_track"
                        else -> entry.key
                    } to entry.value.map { it.entityId }
                }
                .flatMap { favoritesProvider.getFavorites(it.first, it.second) }
                .associateBy {
                    // The key is mapped back to the local type name so it matches
                    // `EntityKey(item.entityType, item.entityId)`. For example, favorite
                    // ("learning_track", 7) is stored under ("trajectory", 7).
                    EntityKey(
                            when (it.entityType) {
                                "learning_program" -> "learning_programs"
                                "learning_track" -> "trajectory"
                                else -> it.entityType
                            },
                            it.entityId
                    )
                }

        // Only programs are checked for downloads. An item counts as downloaded only when its
        // download status is exactly "download".
        val downloadMap = downloadManager
                .getDownloads(programs.map { EntityKey("learning_programs", it) })
                .associateBy { EntityKey(it.entityType, it.entityId) }

        // Both offline maps are re-keyed to the type-qualified item id, so the lookup uses
        // `item.id`. For example, trajectory 5 is stored under `LearningItemId.get("trajectory",
        // 5)`.
        val offlineMap = nodesRepository.getNodesOfflineMap(trajectories).mapKeys { entry ->
            LearningItemId.get("trajectory", entry.key)
        } + programsProvider.getProgramsOffline(programs).mapKeys { entry ->
            LearningItemId.get("learning_programs", entry.key)
        }

        // The result holds the items that still have a pending IsNew event. An item in this set is
        // passed `isNew = false`, and `mapItem` ANDs that with the statistic's own flag.
        val isNewMap = isNewEntityRepository.getPendingEvents(IsNewEntityRepository.EventType.IsNew, items.map { EntityKey(it.entityType, it.entityId) })


        // `mapNotNull` never drops anything here, because `mapItem` always returns a model.
        return items.mapNotNull { item ->
            mapItem(
                    category = categories[item.categoryId] ?: CategoryModel(item.categoryId, "", 0),
                    item = item,
                    statistic = statistic[item.id],
                    tags = item.tags.mapNotNull { tagsMap[it] },
                    isFavorite = favoritesMap[EntityKey(item.entityType, item.entityId)] != null,
                    isDownloaded = downloadMap[EntityKey(item.entityType, item.entityId)]?.status == "download",
                    isAvailableOffline = offlineMap[item.id] == true,
                    isNew = !isNewMap.contains(EntityKey(item.entityType, item.entityId))
            )
        }.run {
            // Each query field that is set adds one Boolean to the list, and an item is kept only
            // if all of them are true. A query with every field null adds nothing, and `all` on an
            // empty list keeps every item.
            if (query != null)
                filter {
                    // Deadline filter: the deadline status (or NONE when there is no deadline)
                    // must be in the set, and WARNING is treated as ASSIGNED. Elvis binds tighter
                    // than `in`, so the fallback also takes part in the membership test. Example:
                    // an item in WARNING passes a filter of {ASSIGNED}.
                    listOfNotNull(
                            query.contentType?.let { item -> item.contains(it.contentType) },
                            query.required?.let { item -> it.isRequired == item },
                            query.deadline?.let { item ->
                                it.deadline?.status?.let { deadLine ->
                                    if (deadLine == StatusMaterial.WARNING) StatusMaterial.ASSIGNED else deadLine
                                } ?: StatusMaterial.NONE in item
                            },
                            query.status?.let { item -> it.status.status in item },
                            query.tags?.let { item -> it.tags.any { it.id in item } },
                            query.query?.let { item -> it.name.contains(item, true) }
                    ).all { it }
                }
            else this
        }.run {
            // Sorting happens after filtering. A null query or a null sort falls back to Default.
            when (query?.sort ?: LearningItemFilterQuery.Sort.Default) {
                // Default puts the highest `order` first.
                LearningItemFilterQuery.Sort.Default -> sortedByDescending { it.order }
                LearningItemFilterQuery.Sort.NewFirst -> sortedByDescending { it.updatedAt }
                LearningItemFilterQuery.Sort.Alphabet -> sortedBy { it.name }
                // `sortedBy` ranks null before any value, so items without a deadline come first,
                // followed by the earliest deadlines.
                LearningItemFilterQuery.Sort.Deadline -> sortedBy { it.deadline?.time }
                // Both sorts are stable, so the final order is by average mark, highest first, and
                // ties keep the higher feedback count first. Example: marks 4.5 with 10 reviews
                // and 4.5 with 3 reviews stay in that order.
                LearningItemFilterQuery.Sort.Mark -> sortedByDescending { it.feedbackCount }
                        .sortedByDescending { it.feedbackAverageMark }
            }
        }
    }

    /**
     * Syncs item rows: reads the update list, deletes local rows that are absent from it, then
     * downloads full rows for changed ids in pages of 20.
     */
    private suspend fun fetchContent(moduleId: Int) {
        // Set only when at least one page returned a success body.
        var received = false
        // The lambda adds the page's items to `list` and returns `meta?.nextPage()`. It returns
        // null when the response has no success body or no meta.
        val pages: List<LearningUpdateDto> = receivePages { list, page ->
            api.getUpdates(moduleId, page, 20).success?.run {
                received = true
                learningItems?.run { list.addAll(this) }
                meta?.nextPage()
            }
        }
        // Without this guard a failed request would give empty `pages`, every local id would land
        // in `dbIds`, and the whole module's content would be deleted.
        if (!received) {
            return
        }

        // `learningItemId` is the type-qualified key, so it matches the keys of `dbMap`.
        val pagesIds = pages.map { it.learningItemId }
        val dbMap = db.getUpdates(moduleId).associateBy { it.id }
        val dbIds = dbMap.keys.toMutableList()
        // What remains are the local ids the server no longer lists; these are deleted.
        dbIds.removeAll(pagesIds)

        // An id is fetched when its updatedAt differs from the stored row's. A missing row
        // compares as null, so a new id with a non-null stamp is fetched.
        val forFetch = pages.filter { it -> it.updatedAt != dbMap[it.learningItemId]?.updatedAt }
                .map { it.learningItemId }

        // Stale rows are removed before the early return, so deletions apply even when nothing
        // changed.
        if (dbIds.isNotEmpty()) db.deleteByIds(dbIds)
        if (forFetch.isEmpty()) return

        // The ids are sent in the request body, and the response is paged 20 at a time like the
        // update list.
        val updatedRemote: List<LearningItemDto> = receivePages { list, page ->
            api.getLearningItems(LearningItemsPostDto(forFetch), moduleId, page, 20).success?.run {
                learningItems?.run { list.addAll(this) }
                meta?.nextPage()
            }
        }

        // Rows are written from the downloaded DTOs. Ids that were requested but not returned keep
        // their old row.
        db.addList(
                updatedRemote.map { item ->
                    LearningItemTable(item)
                }
        )
    }

    /**
     * Same sync pattern as `fetchContent`, applied to statistic. It also updates program statistic
     * rows and stores any certificates that came with the fetched statistic.
     */
    private suspend fun fetchStatistic(moduleId: Int) {

        val certificates = mutableListOf<Certificate>()

        var received = false
        // The update list is paged 20 at a time, and `received` records whether any page
        // succeeded.
        val pages: List<LearningUpdateDto> = receivePages { list, page ->
            api.getStatisticUpdates(moduleId, page, 20).success?.run {
                received = true
                learningItems?.run { list.addAll(this) }
                meta?.nextPage()
            }
        }
        // A failed update request returns here, so no statistic rows are deleted and no
        // certificates are written.
        if (!received) {
            return
        }

        val pagesIds = pages.map { it.learningItemId }
        val dbMap = statisticDb.getUpdates(moduleId).associateBy { it.id }
        val dbIds = dbMap.keys.toMutableList()
        dbIds.removeAll(pagesIds)

        // An id is fetched unless a stored row exists whose updatedAt equals the remote one, with
        // a null remote stamp read as 0. A missing row gives null, which is `!= true`, so it is
        // fetched. Example: remote null against stored 0 is skipped.
        val forFetch = pages.filter { it ->
            dbMap[it.learningItemId]?.let { table -> (it.updatedAt ?: 0) == table.updatedAt } != true
        }.map { it.learningItemId }

        // Statistic rows for ids the server no longer lists are deleted even when nothing needs
        // fetching.
        if (dbIds.isNotEmpty()) statisticDb.deleteByIds(dbIds)
        if (forFetch.isEmpty()) return

        // Statistic downloads are also paged 20 at a time.
        val updatedRemote: List<LearningItemStatisticDto> = receivePages { list, page ->
            api.getLearningItemStatistic(LearningItemsStatisticPostDto(forFetch), moduleId, page, 20).success?.run {
                learningItems?.run { list.addAll(this) }
                meta?.nextPage()
            }
        }

        // The server's singular type names are used here. Only "learning_program" entries also
        // update the program statistic table; other types skip that step.
        updatedRemote.also { statistics ->
            statistics.groupBy { it.learningItemEntityType }.forEach { (type, list) ->
                when (type) {
                    "learning_program" -> {
                        // Each statistic entry is tied to the module it was fetched for.
                        programsProvider.updateProgramStatistics(
                                list.map {
                                    LearningProgramStatistic(it, moduleId)
                                }
                        )
                    }
                }
            }

            // Every fetched entry, whatever its type, is also written as a learning item statistic
            // row.
            statisticDb.addList(
                    statistics.map { statistic ->
                        LearningItemStatisticTable(moduleId, statistic)
                    }
            )

            // Certificates are stored under local type names: a "learning_track" entry becomes
            // "trajectory", and any other type becomes "learning_programs".
            statistics.forEach {
                it.certificate?.let { certificate ->
                    certificates.add(certificate(certificate, if (it.learningItemEntityType == "learning_track") "trajectory" else "learning_programs", moduleId))
                }
            }
        }

        // This is reached only when ids were fetched. The list may still be empty if no entry
        // carried a certificate.
        certificateProvider.addList(certificates)


    }

    /**
     * Clears only the item rows; statistic rows stay until `clearStatistic` is called.
     */
    @Throws(SQLException::class)
    fun clearContent() {
        db.deleteAll()
    }

    /**
     * Clears only the statistic rows.
     */
    @Throws(SQLException::class)
    fun clearStatistic() {
        statisticDb.deleteAll()
    }

    /**
     * Builds the screen model from one stored row and its joined data. `statistic` may be null,
     * and every field read from it then falls back to 0, false or ASSIGNED. The model's `id` is
     * the bare `entityId`, not the type-qualified key. Stored percent is divided by 100, for
     * example 45 becomes 0.45. `updatedAt` is the later of the item and statistic stamps.
     */
    private fun mapItem(
            category: CategoryModel,
            item: LearningItemTable,
            statistic: LearningItemStatisticTable?,
            tags: List<TagModel>,
            isFavorite: Boolean,
            isDownloaded: Boolean,
            isAvailableOffline: Boolean,
            isNew: Boolean
    ) = LearningItemModel(
            id = item.entityId,
            moduleId = item.moduleId,
            name = item.name,
            description = item.description,
            image = item.image?.let { ImageModel(FileModel(it.origin.url, it.origin.size)) },
            order = item.order,
            updatedAt = max(item.updatedAt, statistic?.updatedAt ?: 0),
            progress = LearningItemModel.Progress(
                    percent = statistic?.percent?.div(100.0f) ?: 0.0f,
                    startTime = statistic?.startTime ?: 0,
                    endTime = statistic?.endTime ?: 0,
                    statisticUpdate = statistic?.updatedAt ?: 0
            ),
            status = statistic?.status?.let { status ->
                LearningItemModel.Status(
                        status = when (status) {
                            // Only these statuses pass through; any other value is shown as
                            // ASSIGNED. Without statistic the status is ASSIGNED, not new and not
                            // commented.
                            StatusMaterial.ON_CHECKING,
                            StatusMaterial.IN_PROGRESS,
                            StatusMaterial.NEW,
                            StatusMaterial.CHECKED,
                            StatusMaterial.FAILURE,
                            StatusMaterial.SUCCESS,
                            StatusMaterial.ASSIGNED -> status
                            else -> StatusMaterial.ASSIGNED
                        },
                        isNew = statistic.isNew && isNew,
                        isCommented = statistic.isChecked
                )
            } ?: LearningItemModel.Status(
                    StatusMaterial.ASSIGNED, isNew = false, isCommented = false
            ),
            tags = tags.map {
                // Only tags found in the tag map are included, because unknown ids were dropped by
                // the caller.
                LearningItemModel.Tag(
                        id = it.id,
                        name = it.name
                )
            },
            inTrajectory = item.inRating,
            feedbackAverageMark = item.feedbackAverageMark,
            feedbackCount = item.feedbackCount,
            isRequired = item.isRequired,
            category = LearningItemModel.Category(
                    id = category.id,
                    name = category.name,
                    order = category.order
            ),
            entityType = item.entityType,
            isFavorite = isFavorite,
            deadline = if (item.deadlineForPassingAt != 0)
                LearningItemModel.Deadline(
                        time = item.deadlineForPassingAt,
                        warning = item.deadlineForPassingNoticeForTime,
                        status = deadlineProvider.getDeadlineStatus(
                                timestamp = item.deadlineForPassingAt,
                                timeNotice = item.deadlineForPassingNoticeForTime,
                                endTime = statistic?.endTime ?: 0
                        )
                )
            else null,
            points = if (item.maxPoints > 0) {
                // Points are built only when `maxPoints` is above 0. The earned value defaults to
                // 0 when there is no statistic.
                LearningItemModel.Points(
                        value = statistic?.points ?: 0,
                        max = item.maxPoints
                )
            } else {
                // The deadline follows the same rule: a stored `deadlineForPassingAt` of 0 means
                // no deadline. The review block exists only when feedback is available.
                null
            },
            review = if (item.isFeedbackAvailable)
                LearningItemModel.Review(
                        mark = item.feedbackAverageMark,
                        count = item.feedbackCount,
                        isEnabled = item.isFeedbackAvailable,
                        isCommentEnabled = item.isFeedbackCommentAvailable,
                        isAllowedViewFeedback = item.isAnotherUserFeedbackAvailable,
                        isAllowedCreateFeedback = statistic?.userHasFeedback ?: false
                ) else null,
            offline = LearningItemModel.Offline(
                    isDownloaded = isDownloaded,
                    isAvailableOffline = isAvailableOffline
            ),
            comment = LearningItemModel.Comment(
                    isEnabled = item.allowCommenting,
                    countTotal = item.countComments,
                    countNew = item.countNewComments,
                    hasUserComment = item.isCommented
            ),
            certificatesCount = statistic?.certificateList?.size
                    ?: 0,
            trackOrder = item.trackOrder,
            trackOrderSummary = item.trackOrderVisibility
    )

    /**
     * `id` is the type-qualified key, passed as the only id filter. The result is null when no
     * stored item matches.
     */
    suspend fun getItem(moduleId: Int, id: String) = getProgramItems(moduleId, LearningItemFilterQuery().apply { ids = listOf(id) }).firstOrNull()

    /**
     * Delegates the node download for one trajectory to the nodes repository.
     */
    suspend fun fetchNodes(moduleId: Int, id: Int) = nodesRepository.fetch(moduleId, id)
    /**
     * Reads events from the local event store only; `getNodes` fetches them first.
     */
    suspend fun getEventItems(entityIds: List<Int>) = eventItemsRepository.getEvents(entityIds)
    /**
     * Builds the node list of trajectory `id` in the stored node order. Each node gets its local
     * item model when one exists, or otherwise a placeholder from `toLearningItem`.
     */
    suspend fun getNodes(moduleId: Int, id: Int): List<LearningItemNodeModel> {
        val nodes = nodesRepository.getNodes(id)
        // Event details are refreshed before being read, so the event map reflects the server.
        val eventIds = nodes.filter { it.entityType == "events" }.map { it.entityId }
        eventItemsRepository.fetch(eventIds)
        // Items are re-keyed by `contentType` and id, so they can be matched with the node keys
        // built from `entityType`.
        val learningItemsMap = getProgramItems(moduleId, LearningItemFilterQuery().apply { ids = nodes.map { LearningItemId.get(it.entityType, it.entityId) } }).associateBy { LearningItemId.get(it.contentType, it.id) }
        val eventItemsMap = getEventItems(eventIds).associateBy { LearningItemId.get("events", it.id) }
        // Node types other than "learning_programs" and "events", and nodes whose item is not
        // stored, always fall back to a placeholder.
        return nodes.map { node ->
            val id = LearningItemId.get(node.entityType, node.entityId)
            LearningItemNodeModel(
                    id = node.id,
                    entityId = EntityKey(node.entityType, node.entityId),
                    item = when (node.entityType) {
                        "learning_programs" -> {
                            // A program node carries the node's own deadline, not the program's.
                            // Its status uses the end time from the program's progress.
                            learningItemsMap[id]?.let {
                                LearningItemNodeModel.Item.Learning(
                                        it,
                                        deadline = node.deadline?.toModel(it, deadlineProvider)
                                )
                            }
                        }
                        "events" -> eventItemsMap[id]?.let(LearningItemNodeModel.Item::Event)
                        else -> null
                    } ?: toLearningItem(node, moduleId),
                    isLocked = !node.isAvailable,
                    isLast = node.isLast
            )
        }
    }

    /**
     * Asks the server for the current node of trajectory `id` and turns the response into a track
     * status plus one next-node state.
     */
    suspend fun getNextNode(moduleId: Int, id: Int): LearningItemNextNodeModel {
        // A failed call gives null. The status then falls back to ASSIGNED and the result is
        // Retry.
        val nextNode = api.getNextNode(LearningItemId.get("trajectory", id), moduleId).success

        val nextNodeAvailability = nextNode?.nextNodeAvailability
        // Statuses that end the track, so no further node is offered.
        val shouldDropNext = listOf(
                StatusMaterial.FAILURE,
                StatusMaterial.SUCCESS
        )
        // `let` without `?.` also runs for null, so a missing status maps to ASSIGNED, as does any
        // unknown string.
        val availableStatus = nextNode?.trackStat?.status.let { status ->
            when (status) {
                "appointed" -> StatusMaterial.ASSIGNED
                "completed" -> StatusMaterial.SUCCESS
                "in_progress" -> StatusMaterial.IN_PROGRESS
                "fail" -> StatusMaterial.FAILURE
                "checking" -> StatusMaterial.ON_CHECKING
                else -> StatusMaterial.ASSIGNED
            }
        }

        // True only when the node is marked unavailable and its availability date, in seconds, is
        // still ahead. Example: a date one hour ahead gives true, while a past date gives false
        // and the check moves on.
        val nextNodeDelay: Boolean = nextNodeAvailability?.let {
            it.available == false && (it.availabilityDate ?: 0) > System.currentTimeMillis().div(1000)
        } ?: false

        // A missing date gives a delay of 0.
        val nextDelay = nextNodeAvailability?.let { it.availabilityDate } ?: 0
        val currentNode = nextNode?.currentNode
        // The server's type name is mapped to the local spelling before the support check.
        val nextNodeType = currentNode?.let { it.entityType }?.run {
            when (this) {
                "event" -> "events"
                "learning_program" -> "learning_programs"
                "learning_track" -> "trajectory"
                else -> this
            }
        }
        // The order of these branches sets priority: an unsupported type wins over a finished
        // track, a finished track wins over a delay, and a delay wins over offering the node.
        val nextNodeValue: LearningItemNextNodeModel.NextNode = when {
            nextNodeType != null && !isItemSupported(nextNodeType) -> LearningItemNextNodeModel.NextNode.Unsupported()
            availableStatus in shouldDropNext -> LearningItemNextNodeModel.NextNode.Completed()
            nextNodeDelay -> LearningItemNextNodeModel.NextNode.Delay(nextDelay)
            // The server node is converted through the nodes repository's table and model
            // conversions under trajectory `id`, then shown as a placeholder item.
            currentNode != null -> LearningItemNextNodeModel.NextNode.Available(
                    toLearningItem(
                            with(nodesRepository) {
                                    currentNode.toTable(id, 0).toModel(null)
                            }, moduleId
                    )
            )
            else -> LearningItemNextNodeModel.NextNode.Retry()
        }

        // `trackStatus` is always set, even when the next node is Retry.
        return LearningItemNextNodeModel(
                trackStatus = availableStatus,
                nextNode = nextNodeValue
        )
    }

    /**
     * Builds a bare item from node data alone: name, id and, for learning items, image, order and
     * updatedAt. Every other field is zero, empty, false or ASSIGNED. Events become an available,
     * unrated event, and every other type becomes a learning item with no deadline.
     */
    private fun toLearningItem(node: LearningNodeModel, moduleId: Int): LearningItemNodeModel.Item {
        return when (node.entityType) {
            "events" -> LearningItemNodeModel.Item.Event(EventItemModel(
                    id = node.entityId,
                    name = node.name,
                    false,
                    status = EventItemModel.Status(
                            userState = EventItemModel.Status.State.Available(null), isNew = false, confirmVisit = false, isLimitReached = false
                    ),
                    sessionProgress = EventItemModel.SessionProgress(hasMultipleSessions = false, passed = 0, total = 0),
                    rating = EventItemModel.Rating(points = 0, maxPoints = 0),
                    scores = 0,
                    date = EventItemModel.Date(0, 0, false)
            ))
            else -> LearningItemNodeModel.Item.Learning(LearningItemModel(
                    id = node.entityId,
                    moduleId = moduleId,
                    name = node.name,
                    description = "",
                    image = node.image,
                    order = node.order,
                    status = LearningItemModel.Status(StatusMaterial.ASSIGNED, isNew = false, isCommented = false),
                    updatedAt = node.updatedAt,
                    progress = LearningItemModel.Progress(0f, 0, 0),
                    isRequired = false,
                    inTrajectory = false,
                    feedbackAverageMark = 0f,
                    feedbackCount = 0,
                    certificatesCount = 0,
                    comment = null,
                    deadline = null,
                    entityType = node.entityType,
                    isFavorite = false,
                    offline = LearningItemModel.Offline(false, false),
                    points = null,
                    review = null,
                    tags = emptyList(),
                    category = LearningItemModel.Category(0, "", 0)
            ), deadline = null)
        }
    }

    /**
     * Throws IllegalStateException when no item row is stored for trajectory `id`.
     */
    @Throws(SQLException::class)
    suspend fun getTrackOrder(id: Int): LearningItemTable.TrackOrder =
            db.getTrackOrder(LearningItemId.get("trajectory", id)) ?: throw IllegalStateException()

    // Copies a locally stored program and its statistic into the learning items tables
    suspend fun addProgram(moduleId: Int, programId: Int): Unit {

        // The item is stored under the local plural type name, which is the same key used by
        // `getProgramItems`.
        val entityId = programId
        val entityType = "learning_programs"

        val id = LearningItemId.get(entityType, entityId)
        // The direct-availability flag is read from the existing row before it is overwritten, so
        // it survives the copy.
        val isDirect: Boolean = db.isDirectAvailable(id)

        val program = programsProvider.getLearningProgramsByIds(programId, moduleId = moduleId).firstOrNull()
        // Nothing is written when the program is not stored locally.
        program ?: return

        // The statistic row is written before the item row.
        statisticDb.addObject(toLearningItemStatistic(program))

        // Long fields from the program row are narrowed with `toInt()` below. Fields that are not
        // assigned keep the table's defaults.
        val item = LearningItemTable()
        item.id = LearningItemId.get(entityType, program.id)
        item.entityId = program.id
        item.entityType = entityType
        item.name = program.name
        item.description = program.description
        item.updatedAt = program.updatedAt.toInt()
        item.order = program.order
        item.isRequired = program.isRequired
        item.image = program.imageWide?.let { toModel(it) }
        item.categoryId = program.category.id
        // Tags are stored as ids only, copied into an ArrayList.
        item.tags = ArrayList(program.tags.map { it.id })
        item.isFeedbackAvailable = program.isFeedbackAvaialable
        item.isFeedbackCommentAvailable = program.isFeedbackCommentAvaialable
        item.isAnotherUserFeedbackAvailable = program.isAnotherUserFeedbackAvaialable
        item.deadlineForPassingAt = program.deadlineForPassingAt.toInt()
        item.deadlineForPassingNoticeForTime = program.deadlineForPassingNoticeForTime.toInt()
        item.feedbackCount = program.feedbackCount
        item.feedbackAverageMark = program.feedbackAverageMark.toFloat()
        item.isFavorite = program.isFavorite
        item.moduleId = program.moduleId
        item.moduleName = program.moduleName
        item.allowCommenting = program.allowCommenting
        item.countComments = program.countComments
        item.countNewComments = program.countNewComments
        item.isCommented = program.isCommented
        item.allowSkipMaterial = program.allowSkipMaterial
        item.maxPoints = program.maxPoints
        item.isDirectAvailable = isDirect

        // Writes the row under the type-qualified id set above.
        db.addObject(item)
    }

    /**
     * Turns a local program row into a statistic row under its type-qualified id. Each field the
     * program's statistic lacks keeps the value the new table object already has. Points and
     * percent are the exception: they are computed from the program by `learningProgramHelper`
     * when missing.
     */
    private fun toLearningItemStatistic(program: LearningProgram) =
            LearningItemStatisticTable().also { item ->
                val statistic = program.statistic

                // Uses the same key scheme as the item rows, so the statistic can be joined by
                // item id.
                item.id = LearningItemId.get("learning_programs", program.id)

                item.entityId = program.id
                item.entityType = "learning_programs"
                // Timestamps are narrowed from Long with `toInt()`.
                item.updatedAt = statistic?.updatedAt?.toInt() ?: item.updatedAt
                item.endTime = statistic?.endTime?.toInt() ?: item.endTime
                item.isNew = statistic?.isNew ?: item.isNew
                item.isChecked = statistic?.isChecked ?: item.isChecked
                item.userHasFeedback = program.statistic?.hasUserFeedback ?: item.userHasFeedback
                // Server status strings map to material statuses; any unknown or missing status
                // becomes ASSIGNED.
                item.status = when (statistic?.status) {
                    "appointed" -> StatusMaterial.ASSIGNED
                    "completed" -> StatusMaterial.SUCCESS
                    "in_progress" -> StatusMaterial.IN_PROGRESS
                    "fail" -> StatusMaterial.FAILURE
                    "checking" -> StatusMaterial.ON_CHECKING
                    else -> StatusMaterial.ASSIGNED
                }

                // The stored points value comes from the statistic, or else from the helper's
                // earned-points rating.
                item.points = statistic?.points
                        ?: learningProgramHelper.getRatingData(program).earnPoints
                // Percent is kept on the 0–100 scale, as `mapItem` divides it by 100.
                item.percent = statistic?.percent ?: learningProgramHelper.getPercentPassing(program)
                item.startTime = statistic?.startTime?.toInt() ?: item.startTime
                item.moduleId = statistic?.moduleId ?: item.moduleId
            }

    /**
     * A `time` of 0 means no deadline and gives null. Otherwise the status is computed from the
     * deadline, its notice time and the item's progress end time.
     */
    private fun LearningDeadlineModel.toModel(
            item: LearningItemModel,
            deadlineProvider: DeadlineProvider
    ) = if (time != 0)
        LearningItemModel.Deadline(
                time = time,
                warning = warning,
                status = deadlineProvider.getDeadlineStatus(
                        timestamp = time,
                        timeNotice = warning,
                        endTime = item.progress.endTime
                )
        )
    else
        null

    /**
     * The factory sits in the companion so the conversion can be used without a repository
     * instance.
     */
    companion object {
        /** The [certificate] of a program or track ([entityType] "learning_programs" or "trajectory") as the certificate store keeps it. */
        fun certificate(certificate: LearningItemStatisticDto.CertificateDto, entityType: String, moduleId: Int): Certificate {
            // Collects only the list entries that are complete enough to store.
            val items = mutableListOf<CertificateItem>()
            certificate.certificateList.map {
                val id = it.id;
                val url = it.url;
                val date = it.date;
                // An entry missing any of id, url or date is dropped; the date is widened to Long.
                if (id != null && url != null && date != null)
                    items.add(CertificateItem(id, url, date.toLong()))
            }
            // The certificate's date is narrowed with `toInt()`. The given type and module are
            // stored with the collected items.
            return Certificate(certificate.id, entityType, certificate.date.toInt(), certificate.name, moduleId, "", items)
        }
    }
}
