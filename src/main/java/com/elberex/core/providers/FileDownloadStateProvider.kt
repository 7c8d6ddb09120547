package com.elberex.core.providers

import android.content.Context
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

/**
 * Where the app's file downloader (FileContextInteractor) keeps a downloaded file: the path is
 * the same whether or not the file is there yet, so callers check File.exists() themselves.
 */
open class FileDownloadStateProvider @Inject constructor(
    @AppContext context: Context
) {

    private val namingRule = AndroidSimpleFilesDirNamingRule(context)

    fun getLocalFile(file: ApiFile): String =
        namingRule.getFilenameFromDownloadable(ApiFileDownloadable(file))

    fun getLocalFile(url: String): String =
        namingRule.getFilenameFromDownloadable(SimpleUrlDownloadable(url))
}
