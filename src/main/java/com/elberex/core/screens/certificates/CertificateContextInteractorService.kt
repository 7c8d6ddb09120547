/*
 * Shares a downloaded certificate. It finds the file's local path from its url through the
 * download state provider. It then wraps the file in a FileProvider content uri and opens the
 * share chooser from the activity context. The MIME type comes from the file extension.
 */
package com.elberex.core.screens.certificates

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.annotations.ActivityContext
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.screens.android.module.interactor.ContextInteractorService
import java.io.File
import javax.inject.Inject

/**
 * Shares a certificate the app has downloaded through the system share sheet.
 */
class CertificateContextInteractorService @Inject constructor(
    context: Context
) : ContextInteractorService(context) {

    /**
     * Looked up from the application's assembly on first use rather than injected.
     */
    private val fileStateProvider: FileDownloadStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(FileDownloadStateProvider::class.java)
    }

    /** Throws when the certificate file is not on the device. */
    fun shareCertificate(url: String) {
        // The local path is found by the certificate's url.
        val file = File(fileStateProvider.getLocalFile(ApiFile(url, 0L)))
        if (!file.exists()) throw IllegalStateException("Certificate file is not downloaded")
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = if (file.extension.equals("pdf", true)) "application/pdf" else "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant the receiving app could not read the content uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser is started from the activity context, since starting an activity from the
        // application context would need FLAG_ACTIVITY_NEW_TASK.
        BaseApp.getApplication().assembly.getNamedInstance(Context::class.java, ActivityContext::class.java)
            .startActivity(Intent.createChooser(intent, null))
    }
}
