/*
 * Returns file names for the content of downloads with status "deleted", and removes those
 * download rows from the provider. Content that is also referenced by a kept download is removed
 * from the result, so its file stays on disk. Names come from the naming rule, and only for
 * content with a non-empty url.
 */
package com.elberex.core.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.data.db.DownloadsProvider
import com.elberex.core.utils.DebugChecker
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.Downloadable

class ByDownloadProviderCollector : DeleteCollector {

    companion object {
        /**
         * Works out to 259,200,000 ms, which is 86,400,000 ms per day times three.
         */
        const val THREE_DAYS : Long = 1000*60*60*24*3
    }

    private val namingRule : AndroidSimpleFilesDirNamingRule = AndroidSimpleFilesDirNamingRule(BaseApp.getApplication())

    private val provider: DownloadsProvider = BaseApp.getApplication().assembly.getInstance(DownloadsProvider::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun collect(): List<String> {
        // Key true marks downloads to delete; in tester debug builds any "deleted" status
        // qualifies, otherwise deleteTime must also be at least three days old.
        val groupped = provider.list.groupBy {
            if (DebugChecker().isDebugForTesters()) {
                it.status == "deleted"
            } else
                if (System.currentTimeMillis() - it.deleteTime >= THREE_DAYS && it.status == "deleted")
                    true
                else false
        }

        // When no download qualifies, the true key is absent, so the result is empty.
        val forDelete : List<Download> = groupped.get(true) ?: emptyList()

        val itemsForDeleteDownloadable : MutableList<Downloadable?> = forDelete.mapNotNull { it.downloadable?.innerContent }
                .flatten()
                .toMutableList()

        // removeAll compares with ==, so this relies on Downloadable equality. For example, if
        // deleted A and kept B both hold content X, X is dropped from the list.
        groupped.get(false)?.forEach { it.downloadable?.innerContent?.forEach { innerContent ->
            itemsForDeleteDownloadable.removeAll { innerContent == it }} }

        // Only the qualifying rows are deleted, so the kept rows can be checked again in a later
        // collect.
        provider.deleteListByIds(forDelete.map { it.id }, "id")

        return itemsForDeleteDownloadable
                .map { if (it != null && !it?.url.isNullOrEmpty()) namingRule.getFilenameFromDownloadable(it) else null }
                .filterNotNull()
    }

}
