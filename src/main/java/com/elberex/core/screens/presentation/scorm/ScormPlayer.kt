/*
 * Builds the URL the SCORM WebView opens. Remote content goes through a configured web player
 * link. Local content goes through a player bundled as an asset zip, unpacked once into the cache
 * directory.
 */
package com.elberex.core.screens.presentation.scorm

import android.content.Context
import android.net.Uri
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import com.elberex.core.utils.FileUtils
import com.elberex.core.utils.unzip
import com.elberex.screens.android.di.AppContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScormPlayer @Inject constructor(
    @AppContext val context: Context,
) {
    /**
     * Extraction target inside cacheDir, named after the asset path without its extension.
     */
    private val directory = File(context.cacheDir, ScormAssetFilePath.substringBeforeLast("."))
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)

    companion object {
        const val ScormAssetFilePath = "scorm/player3_2_4.zip"
    }

    private suspend fun preparePlayer() {
        // Unzips only when the folder is absent, and later calls reuse it.
        if (!directory.exists()) {
            context.assets.open(ScormAssetFilePath).unzip(directory.absolutePath)
        }
    }

    suspend fun getScormUri(uri: String): String = if (!FileUtils.isLocal(uri)) {
        // Only the path part of a remote URI is passed as courseDirectory. Scheme, host and query
        // are dropped.
        val path = Uri.parse(uri).path
        stringProvider.getScormWebLink() + "?courseDirectory=" + path + "&mode=normal"
    } else {
        preparePlayer()
        "file:///$directory/player.htm?courseDirectory=$uri&mode=normal"
    }
}
