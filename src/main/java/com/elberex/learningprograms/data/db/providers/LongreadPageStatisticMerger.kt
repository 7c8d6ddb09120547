/*
 * Reconciles the server's reading progress for longread pages with progress stored locally. Pages
 * are paired by uuid, and each pair keeps the higher percent.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.core.matched
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic

class LongreadPageStatisticMerger {
    /**
     * With online 40 and offline 70, online becomes 70; with online 80 and offline 50, it stays
     * 80. Only percent changes on the online object, and updatedAt keeps the online value.
     */
    private fun merge(online: LongreadPageStatistic?, offline: LongreadPageStatistic?): LongreadPageStatistic? {
        return when {
            online != null -> {
                if (offline != null) {
                    if (offline.percent >= online.percent)
                        online.percent = offline.percent
                }
                online
            }
            offline != null -> LongreadPageStatistic(offline.materialId, offline.uuid, offline.percent, offline.updatedAt)
            else -> null
        }
    }

    fun mergeList(online: List<LongreadPageStatistic>, offline: List<LongreadPageStatistic>): List<LongreadPageStatistic> {
        // Without online data the offline list is returned as is
        return when {
            online.isNotEmpty() -> matched(online, offline) { a, b -> a?.uuid == b?.uuid }
                    .mapNotNull { (a, b) -> merge(a, b) }
            else -> offline
        }
    }
}
