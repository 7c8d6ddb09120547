package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Counts of new items per module (for the side menu and tabs) and the marks the user set on
 * items ("seen", "checked") that wait to be sent.
 */
class IsNewEntityRepository(
    private val eventCountProvider: EventCountProvider,
    private val processEventsProvider: ProcessEventsProvider,
    private val api: IsNewApi
) {

    enum class EventType(val table: ProcessEventTable.Type) {
        IsNew(ProcessEventTable.Type.IsNew),
        IsChecked(ProcessEventTable.Type.IsChecked)
    }

    /** The new-item count of one module, in total and by kind. */
    class IsNewItem(val moduleId: Int, val counts: Map<EventCountTable.Name, Int>) {
        val totalCount: Int get() = counts.values.sum()
    }

    private val mutableUpdateFlow = MutableSharedFlow<List<IsNewItem>>(replay = 1, extraBufferCapacity = 1)

    /** One fetch and store of the counts at a time. */
    private val fetchLock = Mutex()

    /** The counts, then every change of them. */
    val updateFlow: SharedFlow<List<IsNewItem>>
        get() = mutableUpdateFlow.onSubscription { if (mutableUpdateFlow.replayCache.isEmpty()) getIsNewItems() }

    /**
     * The counts of all modules as the server has them now, stored in place of the last ones and
     * published; the stored ones when the server can't be reached.
     */
    suspend fun getIsNewItems(): List<IsNewItem> = withContext(Dispatchers.IO) {
        fetchLock.withLock {
            runCatching { api.getCounts().success }.getOrNull()?.let { rows ->
                rows.forEach { it.id = EntityKey(it.name.name, it.moduleId) }
                eventCountProvider.set(rows)
            }
            eventCountProvider.list
                .groupBy { it.moduleId }
                .map { (moduleId, rows) -> IsNewItem(moduleId, rows.associate { it.name to it.count }) }
                .also { mutableUpdateFlow.emit(it) }
        }
    }

    /** Whether a module other than [moduleId] holds new items (the dot on a module's menu icon); false until the counts come. */
    fun isNewElsewhere(moduleId: Int): Flow<Boolean> =
        updateFlow.map { items -> items.any { it.moduleId != moduleId && it.totalCount > 0 } }.onStart { emit(false) }

    suspend fun hasIsNew(): Boolean = withContext(Dispatchers.IO) { eventCountProvider.hasEvents() }

    /**
     * Fetches and publishes the counts again (after [moduleIds] changed, or any): all modules', as
     * the side menu takes a module missing from them for one without new items.
     */
    suspend fun update(moduleIds: List<Int>? = null) {
        getIsNewItems()
    }

    /** The waiting marks of a kind on the given items, by item. */
    suspend fun getPendingEvents(type: EventType, keys: List<EntityKey>?): Map<EntityKey, ProcessEventTable> =
        withContext(Dispatchers.IO) {
            processEventsProvider.getListByType(type.table, keys).associateBy { it.entityId }
        }

    /** The server has the marks of a kind on these items: they wait no more. */
    suspend fun removePendingEvents(type: EventType, keys: List<EntityKey>) = withContext(Dispatchers.IO) {
        processEventsProvider.deleteByIds(processEventsProvider.getListByType(type.table, keys).map { it.id })
    }

    /** Marks an item of a module as seen by the user ("new" mark dropped). */
    suspend fun addIsNew(moduleId: Int, entityId: Int, entityType: String) = withContext(Dispatchers.IO) {
        processEventsProvider.create(
            ProcessEventTable(ProcessEventTable.Type.IsNew, moduleId, EntityKey(entityType, entityId))
        )
    }

    /** Marks an item of a module as checked by the user. */
    suspend fun addIsChecked(moduleId: Int, entityId: Int, entityType: String) = withContext(Dispatchers.IO) {
        processEventsProvider.create(
            ProcessEventTable(ProcessEventTable.Type.IsChecked, moduleId, EntityKey(entityType, entityId))
        )
    }

    /** How many new items a module has (0 when none). */
    suspend fun getIsNewCount(moduleId: Int): Int =
        getIsNewItems().find { it.moduleId == moduleId }?.totalCount ?: 0
}
