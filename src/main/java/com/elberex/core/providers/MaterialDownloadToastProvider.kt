package com.elberex.core.providers

import android.view.View
import com.elberex.core.R
import com.elberex.core.SnackBarAction
import com.elberex.core.snackBar
import com.elberex.core.services.Notifier
import javax.inject.Inject

/**
 * The short notices of the downloads: added, queued, deleted, unavailable.
 */
class MaterialDownloadToastProvider @Inject constructor() {

    fun showAddedToDownloadsToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_added_to_downloads_alert, Notifier.Length.LONG)

    fun showAddedToDownloadsQueueToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_added_to_download_queue_alert, Notifier.Length.LONG)

    fun showDownloadDeletedToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_deleted_text, Notifier.Length.LONG)

    fun showMaterialUnavailableToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_material_unavailable_error, Notifier.Length.LONG)

    /** The same notice with a button (e.g. "delete" for a material that is no longer available). */
    fun showMaterialUnavailableToast(root: View, action: SnackBarAction) {
        root.snackBar(root.context.getString(R.string.common_downloads_material_unavailable_error), action)
    }
}
