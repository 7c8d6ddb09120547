/*
 * Keeps pop-up background images on disk. Each URL maps to a file under the app's files directory,
 * named by the hex hash of the URL. Saving downloads every distinct, non-empty URL from the
 * pop-up's blocks that has no file yet. Downloads block inside map, on whatever scheduler the
 * caller subscribes on.
 */
package io.jaldafen.android.domain.use_cases.popup

import io.jaldafen.android.core.main.ServiceLocator
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.reactivex.Single
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

private val imageClient by lazy { OkHttpClient() }

/**
 * The file a pop-up background image is kept in: files/carrot_popups/<appId>/<hash of the url>.
 */
fun popUpImageFile(appId: String, url: String): File {
    val context = ServiceLocator.getLibComponent().context
    return File(File(context.filesDir, "carrot_popups/$appId"), Integer.toHexString(url.hashCode()))
}

/**
 * Downloads the background images of the pop-up's blocks that aren't saved yet, then emits the
 * pop-up.
 */
fun Single<PopUpMessage>.saveImages(appId: String): Single<PopUpMessage> =
    map { popUp ->
        popUp.rows.flatMap { it.blocks }
            .mapNotNull { it.backgroundImage }
            .filter { it.isNotEmpty() }
            .distinct()
            .forEach { url ->
                val file = popUpImageFile(appId, url)
                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    imageClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        val body = response.body
                        // A failed HTTP answer throws, which fails the Single and stops the
                        // remaining downloads.
                        if (!response.isSuccessful || body == null) throw IllegalStateException("HTTP ${response.code} for $url")
                        // The body is written to a .part file and renamed afterwards, so an
                        // interrupted copy never sits at the final path, where exists() would take
                        // it as saved.
                        val part = File(file.path + ".part")
                        part.outputStream().use { out -> body.byteStream().copyTo(out) }
                        part.renameTo(file)
                    }
                }
            }
        popUp
    }
