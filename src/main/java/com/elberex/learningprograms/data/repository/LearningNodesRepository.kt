/*
 * Syncs a track's learning nodes and their deadlines from the API into two local stores, and reads
 * them back as models. fetch pages through the node list, then replaces both the deadline rows and
 * the node rows stored for the track. getNodes joins the stored nodes with the stored deadlines by
 * node id. fetchDeadline adds deadline rows for one node without clearing the others. The mapper
 * extensions turn DTOs into table rows and rows into models, using 0 or the row's own default when
 * a field is null.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.ext.receivePages
import com.elberex.core.toBoolean
import com.elberex.core.data.beans.EntityKey
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.api.response.LearningNodeDeadlineDto
import com.elberex.learningprograms.data.api.response.LearningNodeDeadlinePostDto
import com.elberex.learningprograms.data.api.response.LearningNodeDto
import com.elberex.learningprograms.data.db.providers.LearningDeadlineProvider
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.db.tables.LearningDeadlineTable
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.learningprograms.data.model.LearningDeadlineModel
import com.elberex.learningprograms.data.model.LearningNodeModel
import java.sql.SQLException

class LearningNodesRepository(
    private val api: LearningItemsApi,
    private val db: LearningNodesProvider,
    private val deadlineDb: LearningDeadlineProvider,
) {

    // MARK: - Fetch

    suspend fun fetch(moduleId: Int, id: Int) {
        // Set when any page returns a success body. If none does, the stored data is left
        // untouched instead of being wiped.
        var received = false
        val nodes = receivePages { cell, page ->
            val response = api.getLearningNodes(LearningItemId.get("trajectory", id), moduleId, page)
            if (response.success != null) received = true
            response.success?.nodes?.let { cell.addAll(it) }
            // This is the lambda's result: the next page from meta, or null when success or meta
            // is missing.
            response.success?.meta?.nextPage()
        }
        if (!received) {
            return
        }

        // Each store is cleared for the track before the new rows are added, so nodes the API no
        // longer returns lose their rows.
        deadlineDb.deleteByParentId(id)
        deadlineDb.addList(nodes.map { node ->
            LearningDeadlineTable().apply {
                this.id = node.id
                // A null entity id or null deadline times are stored as 0.
                this.entityId = node.entityId ?: 0
                this.parentId = id
                this.time = node.deadlineForPassingAt ?: 0
                this.warning = node.deadlineForPassingNoticeForTime ?: 0
            }
        })

        // The list index becomes the order, so order follows API paging; for example, the third
        // node overall gets 2. Because this order is never null, the DTO's own order is ignored
        // here.
        val nodesTable = nodes.mapIndexed { index, dto ->
            dto.toTable(id, index)
        }
        db.deleteByParentId(id)
        db.addList(nodesTable)
    }

    // MARK: - Get

    @Throws(SQLException::class)
    fun getNodesIds(id: Int): List<EntityKey> = db.getIds(id)

    suspend fun getNodes(id: Int): List<LearningNodeModel> {
        // If two deadline rows share an id, associateBy keeps the last one.
        val deadlines = deadlineDb.getByParentId(id).associateBy { it.id }
        val nodes = db.getList(id)
        return nodes.map { node ->
            node.toModel(deadlines[node.id]?.toModel())
        }
    }

    suspend fun fetchDeadline(moduleId: Int, parentId: Int, id: Int) {
        // Any failure, from the network or the store, is printed and swallowed, so the caller
        // cannot tell that nothing was saved.
        kotlin.runCatching {
            val response = api.getDeadline(
                LearningItemId.get("trajectory", parentId),
                LearningNodeDeadlinePostDto(moduleId, listOf(id))
            )
            val deadlines = response.success
                ?.map { deadline ->
                    deadline.toTable(parentId)
                }
                .orEmpty()
            // Rows are added without first deleting this track's existing deadlines.
            deadlineDb.addList(deadlines)
        }.onFailure {
            it.printStackTrace()
        }
    }

    suspend fun getDeadline(parentId: Int, id: Int): LearningDeadlineModel? {
        return deadlineDb.get(parentId, id)?.toModel()
    }

    suspend fun getNodesOfflineMap(ids: List<Int>): Map<Int, Boolean> {
        if (ids.isEmpty()) {
            return emptyMap()
        }
        // A track maps to true when it has at least one node entry. Tracks missing from the map
        // are also missing from the result.
        return db.getProgramToNodesMap(ids).entries.associateBy({ it.key }) { it.value.isNotEmpty() }
    }

    suspend fun getNodesByTrackIds(ids: List<Int>): Map<Int, List<String>> {
        return if (ids.isEmpty()) {
            emptyMap()
        } else {
            db.getProgramToNodesMap(ids)
        }
    }

    // MARK: - Mappers

    fun LearningNodeDeadlineDto.toTable(
        parentId: Int,
    ) = LearningDeadlineTable().apply {
        this.parentId = parentId
        // Here the row id comes from the DTO's nodeId and the entity id from its programId.
        this.id = this@toTable.nodeId ?: 0
        this.entityId = this@toTable.programId ?: 0
        this.time = this@toTable.deadlineForPassingAt ?: 0
        this.warning = this@toTable.deadlineForPassingNoticeForTime ?: 0
    }

    fun LearningDeadlineTable.toModel() =
        LearningDeadlineModel(id, time, warning)

    fun LearningNodeDto.toTable(
        parentId: Int,
        order: Int?,
    ) = LearningNodeTable().apply {
        this.parentId = parentId
        this.id = this@toTable.id
        // When the DTO value is null, the fresh row's default is kept.
        this.entityId = this@toTable.entityId ?: this.entityId
        // Renames API types, so "event" becomes "events". Unknown types keep the row's default.
        this.entityType = when (this@toTable.entityType) {
            "learning_track" -> "trajectory"
            "event" -> "events"
            "learning_program" -> "learning_programs"
            else -> this.entityType
        }
        // The order is taken from the explicit argument first, then from the DTO, then from the
        // row default.
        this.order = order ?: this@toTable.order ?: this.order
        this.name = this@toTable.name ?: this.name
        this.updatedAt = this@toTable.updatedAt ?: this.updatedAt
        this.isAvailable = this@toTable.isAvailable?.toBoolean() ?: this.isAvailable
        // Unlike isAvailable, isLast is converted directly, with no fallback to the row default.
        this.isLast = this@toTable.isLast.toBoolean()
        this.image = ImageModel(this@toTable.imageWide)
    }

    fun LearningNodeTable.toModel(
        deadline: LearningDeadlineModel?,
    ) = LearningNodeModel(
        id = id,
        parentId = parentId,
        name = name,
        order = order,
        updatedAt = updatedAt,
        image = image,
        entityId = entityId,
        entityType = entityType,
        isAvailable = isAvailable,
        isLast = isLast,
        deadline = deadline,
    )

}
