/*
 * Reads text assets into one string and saves bitmaps to the device gallery, reporting failure
 * through a null return or a SaveCallback.
 */
package app.storage

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.io.readLines

/**
 * Returns the asset's content, or logs and returns null when opening or reading throws
 * IOException.
 */
fun readFile(fileName: String, context: Context): String?{
    val result: String
    val inputStream: InputStream

    try {
        inputStream = context.assets.open(fileName)
        result = inputStreamToString(inputStream)
    }catch (e: IOException) {
        ErrorLogger.e("readFile", e.toString())
        return null
    }

    return result
}

private fun inputStreamToString(inputStream: InputStream): String{
    val stringBuilder = StringBuilder()
    val streamReader = InputStreamReader(inputStream, "UTF-8")
    // Line breaks are dropped, so an asset with lines "a" and "b" yields "ab".
    streamReader.readLines().forEach { stringBuilder.append(it) }
    return  stringBuilder.toString()
}


fun saveBitmapImageToGallery(bitmap: Bitmap, contentResolver: ContentResolver, callback: SaveCallback){
    try {
        // insertImage returns null when storing fails; throwing here sends that case to the same
        // fail callback as any exception.
        if (MediaStore.Images.Media.insertImage(
                contentResolver,
                bitmap,
                "",
                ""
            ) == null
        ) {
            throw Exception()
        }
        callback.done()
    } catch (e: Exception) {
        callback.fail()
    }

}
