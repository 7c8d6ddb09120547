package com.elberex.learningprograms.screens.longread

import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage

/**
 * Keeps how much of page [uid] of long read [id] was read ([percentPage], never less than before);
 * the store updates the material's progress from its pages.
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
}

internal fun LongreadInteractor.setLastWatchedPageCoroutine(id: Int, page: String): suspend () -> Unit = {
    lastWatchedPageProvider.setLastWatchedPage(id, page)
}

/** A failed save of the last page is only logged: reading goes on. */
internal fun LongreadInteractor.setLastWatchedPageErrorCoroutine(): (Throwable) -> Unit = { it.printStackTrace() }

/** Pages in their order in the long read. */
internal fun longreadPageComparator(): Comparator<ProgramMaterialLongreadPage> = compareBy { it.position }
