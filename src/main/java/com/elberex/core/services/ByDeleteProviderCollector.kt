/*
 * Builds the list of file names to delete from DeleteMaterialProvider entries, and removes those
 * entries by id before returning. Only inner content with a non-empty url gets a name from the
 * naming rule, and the rest is dropped.
 */
package com.elberex.core.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.DeleteMaterialProvider
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule

class ByDeleteProviderCollector : DeleteCollector {

    private val namingRule : AndroidSimpleFilesDirNamingRule = AndroidSimpleFilesDirNamingRule(BaseApp.getApplication())

    private val provider: DeleteMaterialProvider = BaseApp.getApplication().assembly.getInstance(DeleteMaterialProvider::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun collect(): List<String> {
        val list = provider.list
        provider.deleteListByIds(list.map { it.id }, "id")

        return list.mapNotNull { it.downloadable?.innerContent }
            .flatten()
            .map { if (it != null && !it?.url.isNullOrEmpty()) namingRule.getFilenameFromDownloadable(it) else null}
            .filterNotNull()
    }
}
