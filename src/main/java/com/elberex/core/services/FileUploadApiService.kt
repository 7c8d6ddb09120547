/*
 * Uploads a file chosen by content or file Uri to the backend as multipart form data, and builds
 * URLs carrying a freshly fetched file token. Both public calls go through the inherited
 * retrofitService, typed by the FileUploadApi interface that getServiceClass hands to the base
 * class. uploadFile checks connectivity, opens the Uri off the main thread and resolves a display
 * name. It then wraps the stream in a progress-reporting body and posts it together with the owner
 * id.
 */
package com.elberex.core.services

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.UploadOkHttp
import com.elberex.core.events.AppEventBus
import com.elberex.core.parser.Url
import com.elberex.core.screens.share_screen.utils.Transliterate
import com.elberex.core.services.dto.FileTokenResponse
import com.elberex.core.services.dto.FileUploadResponse
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.RetrofitInteractorService
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

@Singleton
class FileUploadApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    @UploadOkHttp okHttpClient: OkHttpClient,
    eventBus: AppEventBus,
    private val networkStateProvider: NetworkStateProvider,
) : RetrofitInteractorService<FileUploadApiService.FileUploadApi>(baseUrl, okHttpClient, eventBus) {

    override fun getServiceClass(): Class<FileUploadApi> {
        return FileUploadApi::class.java
    }

    /**
     * Fetches a new token on every call. A server error becomes a CodeException with the server's
     * code and message. Otherwise the token is added as the "token" query parameter of the given
     * url, so success is expected whenever error is null.
     */
    suspend fun getTokenUrl(url:String): String {
        val tokenResponse = retrofitService.getToken()
        return tokenResponse.error?.let {
            throw CodeException(it.code, it.message)
        } ?: Url(url).apply { addQuery("token", tokenResponse.success!!.token) }.stringUrl
    }

    suspend fun uploadFile(
        id: Int,
        value: String,
        listener: UploadProgressRequestBody.ProgressListener,
    ): BaseElberexBean<FileUploadResponse, Any> {
        // Fails fast with UnknownHostException before any stream is opened, so callers see the
        // same exception type as a real DNS failure.
        if (!networkStateProvider.isConnected()) {
            throw UnknownHostException()
        }
        val parts = mutableListOf<MultipartBody.Part>()
        val application = BaseApp.getApplication()
        val contentResolver = application.contentResolver
        val uri = Uri.parse(value)
        // Opening a content Uri can block, so it runs on the IO dispatcher; a null stream is
        // turned into IllegalStateException.
        val inputStream = withContext(Dispatchers.IO) {
            contentResolver.openInputStream(uri)
        } ?: throw IllegalStateException()
        // If the name lookup throws, the stream is closed before rethrowing, because at that point
        // nothing else holds it.
        val name = try {
            getFileName(application, uri)
        } catch (e: Throwable) {
            inputStream.close()
            throw e
        }
        // Without a dot, substringAfterLast returns the whole name. For "report.pdf" this gives
        // "pdf", which maps to "application/pdf"; an unknown extension yields "", and
        // toMediaTypeOrNull then gives a null media type.
        val extension = name.substringAfterLast(".")
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        // From here the open stream is held only by UploadProgressRequestBody, which reports
        // progress to listener while the request body is written.
        parts.add(MultipartBody.Part.createFormData("file", Transliterate.transliterate(name), UploadProgressRequestBody(type.toMediaTypeOrNull(), inputStream, listener)))
        parts.add(MultipartBody.Part.createFormData("owner_id", id.toString()))
        return retrofitService.fileUpload(parts)
    }

    /**
     * Returns "" when the name cannot be found: a file Uri without a path, or a query that returns
     * no cursor. The cursor is closed by use.
     */
    private fun getFileName(context: Context, uri: Uri): String {
        return if (uri.scheme == "file") {
            File(uri.path ?: return "").name ?: return ""
        } else {
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
            context.contentResolver.query(uri, projection, null, null, null)?.use {
                it.moveToFirst()
                it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            } ?: ""
        }
    }

    /**
     * Relative paths resolved against the injected base URL; both calls return the shared
     * BaseElberexBean envelope with a success or an error part.
     */
    interface FileUploadApi {

        @GET("file/token")
        suspend fun getToken(): BaseElberexBean<FileTokenResponse, Any>

        @Multipart
        @POST("file/upload")
        suspend fun fileUpload(@Part multipart: List<MultipartBody.Part>): BaseElberexBean<FileUploadResponse, Any>
    }
}
