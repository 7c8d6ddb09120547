/*
 * Picks or captures media for an Activity and returns it as a list of Media records with name,
 * size and location. Request adds a view-less MediaPickFragment to the activity's fragment
 * manager, then suspends on the main thread in the fragment's request until one of its
 * activity-result launchers completes a CompletableDeferred. Before launching, the fragment asks
 * for any missing runtime permissions and keeps the launch step to run once they are granted. A
 * result either turns the returned URIs into Media through a content query or a file lookup, or
 * fails the deferred. Request then removes the fragment and calls back only on success.
 */
package com.elberex.core.mediapicker

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elberex.core.R_2
import com.elberex.core.services.Notifier
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaPicker {

    /**
     * size is in bytes, taken from the file or the provider's SIZE column and 0 when none is
     * known; location is the absolute path for file URIs and the URI string for content URIs.
     */
    data class Media(
        val uri: Uri,
        val name: String,
        val size: Long,
        val location: String
    )

    /**
     * completableDeferred, takeFileUri and afterPermissionFunc are single fields that each new
     * request overwrites, so one request per fragment instance is expected.
     */
    class MediaPickFragment : Fragment() {

        companion object {

            fun newInstance(): MediaPickFragment = MediaPickFragment()

        }

        /**
         * The pattern yields a 14-digit timestamp with one-second resolution, used to name capture
         * files.
         */
        private val simpleDateFormat = SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.getDefault()
        )

        /**
         * TakePicture and CaptureVideo report only a Boolean, so their handlers read the target
         * URI back from this field.
         */
        private var takeFileUri: Uri? = null
        /**
         * Each request call replaces it; every launcher callback completes it, and onDestroy
         * cancels it while pending so the awaiting coroutine is released.
         */
        private var completableDeferred: CompletableDeferred<List<Media>>? = null

        /**
         * The launchers are registered as properties because the Activity Result API requires
         * registration before the fragment is started; a null list counts as failure.
         */
        private val getContentMultiple = registerForActivityResult(
            ActivityResultContracts.GetMultipleContents()
        ) {
            if (it != null) {
                deliverResultSuccess(it)
            } else {
                deliverResultFailed()
            }
        }

        /**
         * A null URI means nothing was picked.
         */
        private val getContent = registerForActivityResult(
            ActivityResultContracts.GetContent()
        ) {
            if (it != null) {
                deliverResultSuccess(listOf(it))
            } else {
                deliverResultFailed()
            }
        }

        /**
         * Launched with GetGalleryContent.Params carrying the multiple flag.
         */
        private val getGalleryContent = registerForActivityResult(
            GetGalleryContent()
        ) {
            if (it != null) {
                deliverResultSuccess(it)
            } else {
                deliverResultFailed()
            }
        }

        /**
         * The Boolean says whether the camera app saved to takeFileUri; listOfNotNull gives an
         * empty list if no URI was set.
         */
        private val captureVideo = registerForActivityResult(
            ActivityResultContracts.CaptureVideo()
        ) {
            if (it) {
                deliverResultSuccess(listOfNotNull(takeFileUri))
            } else {
                deliverResultFailed()
            }
        }

        private val captureImage = registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) {
            if (it) {
                deliverResultSuccess(listOfNotNull(takeFileUri))
            } else {
                deliverResultFailed()
            }
        }

        /**
         * An empty result map skips the check and still runs the stored step; a single denied
         * permission shows a message and fails the request without running it.
         */
        private val requestPermissions = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            if (permissions.isNotEmpty()) {
                permissions.all { it.value }.let {
                    if (!it) {
                        showNoPermissionsMessage()
                        deliverResultFailed()
                        return@registerForActivityResult
                    }
                }
            }
            afterPermissionFunc?.invoke()
        }

        /**
         * It is not cleared after use, so it stays until the next prompt overwrites it.
         */
        private var afterPermissionFunc: (() -> Unit)? = null

        /**
         * requireActivity throws if the fragment is no longer attached.
         */
        private fun showNoPermissionsMessage() {
            Notifier.notify(
                requireActivity().findViewById(android.R.id.content),
                getString(R_2.string.common_permissions_required_text),
                Notifier.Length.LONG
            )
        }

        /**
         * Cancelling makes await in request throw CancellationException, which Request's
         * runCatching absorbs, so the caller's callback is not invoked.
         */
        override fun onDestroy() {
            super.onDestroy()
            if (completableDeferred?.isActive == true) {
                completableDeferred?.cancel()
            }
        }

        /**
         * Returns the Media list on success, possibly empty when no URI could be read; on denial
         * or cancellation await throws IllegalStateException instead of returning.
         */
        suspend fun request(type: Type): List<Media>? {
            completableDeferred =
                CompletableDeferred()
            when (type) {
                is Type.CaptureImage -> {
                    requestPermissions(listOf(Manifest.permission.CAMERA)) {
                        takeFileUri = createImageUri(
                            requireContext()
                        )
                        captureImage.launch(takeFileUri)
                    }
                }
                is Type.CaptureVideo -> {
                    requestPermissions(listOf(Manifest.permission.CAMERA)) {
                        takeFileUri = createVideoUri(
                            requireContext()
                        )
                        captureVideo.launch(takeFileUri)
                    }
                }
                is Type.File -> {
                    requestPermissions(getReadStoragePermissions()) {
                        if (type.multiple)
                            getContentMultiple.launch(type.mimeType)
                        else
                            getContent.launch(type.mimeType)
                    }
                }
                is Type.Gallery -> {
                    requestPermissions(getReadStoragePermissions()) {
                        getGalleryContent.launch(GetGalleryContent.Params(type.multiple))
                    }
                }
            }
            // Suspends until a launcher callback, the permission callback or onDestroy settles the
            // deferred.
            return completableDeferred?.await()
        }

        /**
         * URIs whose scheme is neither content nor file, or whose query gives no row, are dropped;
         * for example, three picked items with one unreadable yield two Media.
         */
        private fun deliverResultSuccess(items: List<Uri>) {
            val result = mutableListOf<Media>()
            items.forEach {
                val file = readPathFromUri(requireContext(), it)
                if (file != null) {
                    result.add(file)
                }
            }
            completableDeferred?.complete(result)
        }

        private fun deliverResultFailed() {
            // completeExceptionally has no effect if the deferred is already settled.
            completableDeferred?.completeExceptionally(IllegalStateException("select media canceled"))
        }

        /**
         * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
         * authority covers the cache directory.
         */
        private fun authority(context: Context) = context.packageName + ".provider"

        /**
         * The empty file is created first so the camera app writes into an existing target exposed
         * through a FileProvider content URI.
         */
        private fun createVideoUri(context: Context): Uri {
            val file = File(context.cacheDir, "video${createFileName()}.mp4")
            file.createNewFile()
            return getUriFromFile(context, file)
        }

        private fun createImageUri(context: Context): Uri {
            val file = File(context.cacheDir, "image${createFileName()}.jpg")
            file.createNewFile()
            return getUriFromFile(context, file)
        }

        private fun createFileName(): String {
            return simpleDateFormat.format(Date())
        }

        private fun getUriFromFile(context: Context, file: File): Uri {
            return FileProvider.getUriForFile(
                context, authority(context), file
            )
        }

        /**
         * File URIs carry their path directly; a missing file reports length 0.
         */
        private fun uriFromLocal(uri: Uri): Media {
            val file = File(uri.path.toString())
            return Media(
                uri,
                file.name,
                file.length(),
                file.absolutePath
            )
        }

        private fun uriFromContent(context: Context, uri: Uri): Media? {
            // Array(2) builds [DISPLAY_NAME, SIZE]: index 0 maps to the name and index 1 falls to
            // the else branch.
            val projection: Array<String> = Array(2) {
                when (it) {
                    0 -> OpenableColumns.DISPLAY_NAME
                    else -> OpenableColumns.SIZE
                }
            }
            // A null cursor makes the whole method return null.
            val cursor =
                context.contentResolver.query(uri, projection, null, null, null)

            return cursor?.use {
                // The first row holds the name and size; an empty cursor gives a null Media.
                if (!it.moveToFirst()) return@use null
                val idxDisplayName = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                val idxSize = it.getColumnIndexOrThrow(OpenableColumns.SIZE)
                // Size is read as a string and parsed, so "2048" gives 2048L, while a null or
                // non-numeric value gives 0.
                Media(
                    uri, it.getString(idxDisplayName), it.getString(idxSize)?.toLongOrNull() ?: 0L, uri.toString()
                )
            }
        }

        private fun readPathFromUri(context: Context, uri: Uri): Media? {
            return when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT ->
                    uriFromContent(
                        context, uri
                    )
                ContentResolver.SCHEME_FILE ->
                    uriFromLocal(
                        uri
                    )
                else -> null
            }
        }

        /**
         * Only permissions currently denied are requested; with none left the step runs at once,
         * otherwise the permission callback runs it after all are granted, for example an already
         * granted CAMERA launches capture immediately.
         */
        private fun requestPermissions(
            permissions: List<String>,
            continuation: () -> Unit
        ) {
            val list = permissions.filter {
                ActivityCompat.checkSelfPermission(
                    requireContext(),
                    it
                ) == PackageManager.PERMISSION_DENIED
            }

            if (list.isEmpty()) {
                continuation()
            } else {
                requestPermissions.launch(list.toTypedArray())
                // Assigning after launch still works because the permission result is delivered
                // asynchronously, later than this line.
                afterPermissionFunc = continuation
            }
        }

        private fun getReadStoragePermissions(): List<String> {
            // From API 26 the list is empty, so File and Gallery requests launch without a prompt.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                listOf()
            } else {
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Each request runs in a coroutine on the main dispatcher, where fragment transactions and
     * launcher calls must happen.
     */
    class Request(
        val activity: Activity
    ) {
        private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + Job())

        fun request(type: Type, result: (List<Media>) -> Unit) {
            coroutineScope.launch {
                val fragment =
                    MediaPickFragment.newInstance()
                addFragment(fragment)
                // runCatching also catches exceptions thrown by the caller's result lambda; all
                // are only printed.
                runCatching {
                    result(
                        fragment.request(type) ?: listOf()
                    )
                }
                    .onFailure { it.printStackTrace() }
                // The fragment is removed after every outcome; commitAllowingStateLoss allows this
                // even after the activity has saved its state.
                if (fragment.isAdded) {
                    fragment.parentFragmentManager.beginTransaction().remove(fragment)
                        .commitAllowingStateLoss()
                }
            }
        }

        private fun addFragment(fragment: Fragment) {
            // AppCompatActivity extends FragmentActivity, so both branches give the same manager;
            // other activities throw inside the coroutine, outside runCatching.
            val fragmentManager = when (activity) {
                is AppCompatActivity -> activity.supportFragmentManager
                is FragmentActivity -> activity.supportFragmentManager
                else -> throw IllegalArgumentException("supportFragmentManager required")
            }
            // commitNow adds the fragment synchronously, so it is attached before request calls
            // requireContext or launches anything.
            fragmentManager
                .beginTransaction()
                .run {
                    if (fragment.isAdded) {
                        detach(
                            fragment
                        )
                    }
                    add(
                        fragment,
                        "PermissionFragment"
                    )
                }
                .commitNow()
        }
    }

    /**
     * File passes mimeType to the content pickers, matching every type by default; File and
     * Gallery need read storage below API 26, while the capture types need CAMERA.
     */
    sealed class Type {
        class File(val multiple: Boolean, val mimeType: String = "*/*") : Type()
        class Gallery(val multiple: Boolean) : Type()
        class CaptureVideo : Type()
        class CaptureImage : Type()
    }
}
