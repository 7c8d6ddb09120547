/*
 * Combines interaction statistics from the server with ones recorded offline. mergeList pairs the
 * two lists by id through matched, and merge resolves each pair. Offline values win on every field
 * the two share, and an entry that exists only offline becomes a new online statistic.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.core.matched
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.InteractionStatistic

class InteractionStatisticMerger {
    /**
     * Changes and returns the same online object; its materialId and id stay as they were.
     */
    fun mergeElements(online: InteractionStatistic, offline: InteractionOfflineStatistic): InteractionStatistic {
        online.duration = offline.duration
        online.points = offline.points
        online.status = offline.status
        online.type = offline.type
        return online
    }

    fun merge(online: InteractionStatistic?, offline: InteractionOfflineStatistic?): InteractionStatistic? {
        return when {
            online != null -> {
                if (offline != null) mergeElements(online, offline)
                online
            }
            // There is no online counterpart, so a new statistic is built from the offline fields.
            offline != null -> InteractionStatistic(offline.materialId, offline.id, offline.duration, offline.points, offline.type, offline.status)
            else -> null
        }
    }

    fun mergeList(online: List<InteractionStatistic>, offline: List<InteractionOfflineStatistic>): List<InteractionStatistic> {
        return matched(online, offline) { a, b -> a?.id == b?.id }
                .mapNotNull { (a, b) -> merge(a, b) }
    }
}
