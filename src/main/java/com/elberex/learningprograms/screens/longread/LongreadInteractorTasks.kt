package com.elberex.learningprograms.screens.longread

import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic

/**
 * Keeps how much of page [uid] of long read [id] was read ([percentPage], never less than before)
 * and the material's progress: the mean of its [pageCount] pages, completed when all are read.
 */
internal fun LongreadInteractor.saveProgressCoroutine(
    id: Int,
    uid: String,
    percentPage: Int,
    defUpdated: Long,
    pageCount: Int
): suspend () -> Unit = {
    val pages = compoundProvider.getLongreadPageStatistics(id).associateBy { it.uuid }
    val percent = maxOf(percentPage, pages[uid]?.percent ?: 0)
    compoundProvider.updateLongreadPageStatistic(LongreadPageStatistic(id, uid, percent, defUpdated))
    val read = (pages - uid).values.sumOf { it.percent } + percent
    val materialPercent = if (pageCount > 0) minOf(100, read / pageCount) else 0
    val material = compoundProvider.getMaterialByIds(id).firstOrNull()
    val statistic = (material?.statistic?.let { ProgramMaterialOfflineStatistic(it) } ?: ProgramMaterialOfflineStatistic()).apply {
        this.id = id
        type = "longread"
        if (startTime == 0L) startTime = System.currentTimeMillis() / 1000L
        endTime = System.currentTimeMillis() / 1000L
        // A long read once completed stays completed.
        if (status != "completed") {
            this.percent = maxOf(this.percent ?: 0, materialPercent)
            status = if (materialPercent >= 100) "completed" else "in_progress"
            if (status == "completed") points = material?.maxPoints
        }
    }
    compoundProvider.addMaterialStatistic(statistic)
}

internal fun LongreadInteractor.setLastWatchedPageCoroutine(id: Int, page: String): suspend () -> Unit = {
    lastWatchedPageProvider.setLastWatchedPage(id, page)
}

/** A failed save of the last page is only logged: reading goes on. */
internal fun LongreadInteractor.setLastWatchedPageErrorCoroutine(): (Throwable) -> Unit = { it.printStackTrace() }

/** Pages in their order in the long read. */
internal fun longreadPageComparator(): Comparator<ProgramMaterialLongreadPage> = compareBy { it.position }
