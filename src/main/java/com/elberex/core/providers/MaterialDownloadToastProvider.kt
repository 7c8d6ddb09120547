/*
 * Shows the download notices on the screen of a given view. Each is a long Notifier notice, except
 * the unavailable notice with a button, which is a snackbar. The memory and string services come
 * lazily from the app assembly, so they are looked up only when a notice first needs them.
 */
package com.elberex.core.providers

import android.view.View
import com.elberex.core.R
import com.elberex.core.SnackBarAction
import com.elberex.core.app.BaseApp
import com.elberex.core.snackBar
import com.elberex.core.services.Notifier
import com.elberex.core.utils.FileSizeUtils
import javax.inject.Inject

/**
 * The short notices of the downloads: added, queued, deleted, unavailable.
 */
class MaterialDownloadToastProvider @Inject constructor() {
    private val memoryInfo by lazy { BaseApp.getApplication().assembly.getInstance(MemoryService::class.java) }
    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(StringProvider::class.java) }

    /**
     * The text carries the free space left, which is the first value of MemoryService's (free,
     * total) pair, formatted with the size unit names from the string provider.
     */
    fun showAddedToDownloadsToast(root: View) =
        Notifier.notify(root, root.context.getString(R.string.common_downloads_added_to_downloads_alert,
                FileSizeUtils.readableFileSizeAdvertised(memoryInfo.storageInfo.first, stringProvider.getSizeUnitList())), Notifier.Length.LONG)

    fun showAddedToDownloadsQueueToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_added_to_download_queue_alert, Notifier.Length.LONG)

    fun showDownloadDeletedToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_deleted_text, Notifier.Length.LONG)

    fun showMaterialUnavailableToast(root: View) =
        Notifier.notify(root, R.string.common_downloads_material_unavailable_error, Notifier.Length.LONG)

    /** The same notice with a button (e.g. "delete" for a material that is no longer available). */
    fun showMaterialUnavailableToast(root: View, action: SnackBarAction) {
        // A button needs a snackbar, so the message is resolved here from the view's context.
        root.snackBar(root.context.getString(R.string.common_downloads_material_unavailable_error), action)
    }
}
