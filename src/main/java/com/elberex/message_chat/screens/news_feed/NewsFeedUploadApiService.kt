/*
 * Uploads news-feed attachments as multipart parts named "file" through the Retrofit service that
 * RetrofitInteractorService builds over the upload OkHttp client. Images get their request body
 * from RequestHelper, built from the image URL. Other files are streamed from the content resolver
 * into an UploadProgressRequestBody, whose part name comes from getFileName and whose MIME type
 * comes from that name's extension. Both upload methods return the Single from the matching
 * Retrofit call.
 */
package com.elberex.message_chat.screens.news_feed

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.RequestHelper
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.UploadOkHttp
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.UploadProgressRequestBody
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.message_chat.screens.news_feed.data.UploadedFile
import io.reactivex.Single
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient

class NewsFeedUploadApiService @Inject constructor(
        @BaseUrl baseUrl: String,
        @UploadOkHttp val okHttpClient: OkHttpClient,
        eventBus: AppEventBus,
        private val requestHelper: RequestHelper
) : RetrofitInteractorService<NewsFeedUploadRetrofitService>(baseUrl, okHttpClient, eventBus) {
    /**
     * Supplies the Retrofit interface that the base class uses to build retrofitService.
     */
    override fun getServiceClass(): Class<NewsFeedUploadRetrofitService> {
        return NewsFeedUploadRetrofitService::class.java
    }

    fun sendImages(
        image: UploadedFile
    ): Single<BaseElberexBean<UploadedFile, Any>> {
        // The part's file name is the last segment of the URL path; for example, a URL ending in
        // /photos/a.jpg gives a.jpg.
        val imageFile = File(Uri.parse(image.url).path)
        val requestFileBody = requestHelper.getImageRequestBody(image.url)
        // If the helper returns no body, multipart stays null and is passed to uploadImage as
        // null.
        val multipart = requestFileBody?.let {
            MultipartBody.Part.createFormData(
                "file",
                imageFile.name, requestFileBody
            )
        }
        return retrofitService.uploadImage(multipart)
    }

    fun sendFile(
        file: UploadedFile
    ): Single<BaseElberexBean<UploadedFile, Any>> {
        val contentResolver = BaseApp.getApplication().contentResolver
        val fileUri = Uri.parse(file.url)
        // When the resolver cannot open the URI it returns null, and an IllegalStateException is
        // thrown straight out of sendFile before any Single exists.
        val fileStream = contentResolver.openInputStream(fileUri) ?: throw IllegalStateException()
        val fileName = getFileName(BaseApp.getApplication(),fileUri)
        // For "report.pdf" this gives "pdf"; a name without a dot comes back whole, and an empty
        // name stays empty.
        val extension = fileName.substringAfterLast(".")
        // An unknown extension falls back to an empty string, which toMediaTypeOrNull maps to
        // null, so the part is sent without a content type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""



        val requestFileBody = UploadProgressRequestBody(
            mimeType.toMediaTypeOrNull(),
            fileStream,
            object : UploadProgressRequestBody.ProgressListener {
                override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {

                }
            }
        )

        val multipart = requestFileBody.let {
            MultipartBody.Part.createFormData(
                "file",
                fileName, requestFileBody
            )
        }

        return retrofitService.uploadFile(multipart)
    }

    private fun getFileName(context: Context, uri: Uri): String {
        // File URIs are named from their path alone; a null path gives an empty name.
        if (uri.scheme == "file") {
            return File(uri.path ?: return "").name
        }

        // Other URIs ask the resolver for the display name; a null cursor or a null column value
        // also ends in an empty name, and use closes the cursor.
        context.contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use {
                it.moveToFirst()
                return it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) ?: ""
            }

        return ""
    }
}
