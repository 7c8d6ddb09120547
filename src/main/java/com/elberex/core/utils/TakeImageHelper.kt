/*
 * Launches camera, gallery and file-picker activities for an Activity and turns their results into
 * a path or Uri string. Each public request method passes a permission list to the activity's
 * requestPermissions extension and starts the matching intent only when the callback reports
 * success. Capture requests store a timestamped file name in lastName, and getExternalImageUri
 * builds the Uri for that file. getActivityResult rebuilds the same Uri for camera results, so it
 * has to run before another capture starts. startChooser opens an existing file in an external
 * viewer.
 */
package com.elberex.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.elberex.core.R_2
import java.io.File

/**
 * Класс помощник, для помощи в получении изображений или видео файлов.
 */
@Deprecated("use MediaPicker")
class TakeImageHelper {
    companion object {

        /**
         * Код запроса камеры.
         */
        const val REQUEST_CAMERA_SELECT = 1

        /**
         * Код запроса галерии.
         */
        const val REQUEST_GALLERY_SELECT = 2

        /**
         * From API 26 (O) this is empty, so the gallery and file requests ask for nothing and the
         * camera requests ask only for CAMERA. Below API 26 it holds READ_EXTERNAL_STORAGE.
         */
        val readStoragePermissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                arrayOf()
            } else {
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
    }

    /**
     * Последнее имя файла.
     */
    private var lastName = ""

    /**
     * Resolves a file named lastName inside the external cache directory, or returns null when
     * FileUtils gives no directory. The capture launchers call it to set EXTRA_OUTPUT, and
     * getActivityResult calls it again for the result, so the two calls agree only while lastName
     * stays unchanged.
     */
    fun getExternalImageUri(context: Context): Uri? {
        return FileUtils.getExternalCacheDir(context)?.let { cache ->
            val file = File(cache, lastName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context, context.applicationContext.packageName + ".provider",
                    file
                )
            } else {
                file.toUri()
            }
        }
    }

    /**
     * Asks for the storage permissions (none from API 26) and opens the gallery picker only when
     * the request succeeds.
     */
    fun requestGalleryImage(activity: Activity) {
        activity.requestPermissions(
            permissions = readStoragePermissions
        ) { success ->
            if (success) {
                startImagePickActivity(activity = activity)
            }
        }
    }

    /**
     * Camera permission plus the spread storage permissions, so from API 26 this asks for CAMERA
     * alone.
     */
    fun requestCameraVideo(activity: Activity) {
        activity.requestPermissions(
            permissions = arrayOf(
                android.Manifest.permission.CAMERA,
                *readStoragePermissions
            )
        ) { success ->
            if (success) {
                startVideoCaptureActivity(activity = activity)
            }
        }
    }

    fun requestCameraImage(activity: Activity) {
        activity.requestPermissions(
            permissions = arrayOf(
                android.Manifest.permission.CAMERA,
                *readStoragePermissions
            )
        ) { success ->
            if (success) {
                startImageCaptureActivity(activity = activity)
            }
        }
    }

    fun requestFile(activity: Activity) {
        activity.requestPermissions(
            permissions = readStoragePermissions
        ) { success ->
            if (success) {
                startFilePickActivity(activity = activity)
            }
        }
    }

    private fun startVideoCaptureActivity(activity: Activity) {
        val title = activity.getString(R_2.string.profile_select_source_hint_text)
        // The name is the current time in milliseconds plus ".mp4", and it replaces whatever a
        // previous capture stored.
        lastName = "${System.currentTimeMillis()}.mp4"

        Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, getExternalImageUri(activity))
        }.also {
            // Video and photo capture share REQUEST_CAMERA_SELECT, so getActivityResult handles
            // both the same way.
            activity.startActivityForResult(Intent.createChooser(it, title), REQUEST_CAMERA_SELECT)
        }
    }

    private fun startImageCaptureActivity(activity: Activity) {
        val title = activity.getString(R_2.string.profile_select_source_hint_text)
        // Same naming as for video, with a ".jpg" suffix.
        lastName = "${System.currentTimeMillis()}.jpg"

        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, getExternalImageUri(activity))
        }.also {
            activity.startActivityForResult(Intent.createChooser(it, title), REQUEST_CAMERA_SELECT)
        }
    }

    private fun startImagePickActivity(activity: Activity) {
        Intent(
            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).also {
            // Gallery and file picks share REQUEST_GALLERY_SELECT, so both results are resolved
            // through the returned intent data.
            activity.startActivityForResult(it, REQUEST_GALLERY_SELECT)
        }
    }

    private fun startFilePickActivity(activity: Activity) {
        // On Samsung devices the picker uses that manufacturer's own file-manager action. Other
        // devices use ACTION_GET_CONTENT for any openable MIME type.
        val intent = if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
            Intent("com.sec.android.app.myfiles.PICK_DATA").apply {
                putExtra("CONTENT_TYPE", "*/*")
                addCategory(Intent.CATEGORY_DEFAULT)
            }

        } else {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
        }

        val title = activity.getString(R_2.string.profile_select_source_hint_text)

        // If no activity can handle the chooser, the error is only printed and no result ever
        // arrives.
        try {
            activity.startActivityForResult(
                Intent.createChooser(intent, title),
                REQUEST_GALLERY_SELECT
            )
        } catch (error: ActivityNotFoundException) {
            error.printStackTrace()
        }
    }

    /**
     * Обработка результата выбора изображения.
     *
     * @param activity Активити.
     * @param requestCode Код запроса.
     * @param resultCode Код результата.
     * @param intent Интент с данными.
     *
     * @return [String] Путь к выбранному/сделанному изображению.
     */
    fun getActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?): String? {
        // Any result other than RESULT_OK, and any unknown request code, yields null. A camera
        // result returns the Uri string of the lastName file rather than the intent data, while a
        // gallery result is converted to a local path from intent.data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_SELECT) {
                return getExternalImageUri(activity)?.toString()
            } else if (requestCode == REQUEST_GALLERY_SELECT) {
                return FileUtils.getLocalPath(activity, intent!!.data)
            }
        }

        return null
    }

    /**
     * Запуск открытия файла выбором приложения.
     *
     * @param activity Активити.
     * @param path Путь к файлу.
     * @param fromLocalStorage Файл находится в локальном хранилище.
     */
    fun startChooser(activity: Activity, path: String, fromLocalStorage: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(path)
        val mime = MimeTypeMap.getSingleton()
        // Takes the text after the last dot, so "report.pdf" gives "pdf". With no dot, lastIndexOf
        // returns -1 and the whole name becomes the extension.
        val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
        val type = mime.getMimeTypeFromExtension(ext)

        // Local files need a FileProvider content Uri. Any other path is parsed directly as a Uri
        // string.
        if (fromLocalStorage) {
            intent.setDataAndType(
                FileProvider.getUriForFile(
                    activity, activity.applicationContext.packageName + ".provider",
                    file
                ), type
            )
        } else {
            intent.setDataAndType(path.toUri(), type)
        }

        // Lets the chosen viewer read the content Uri without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val title = activity.getString(R_2.string.profile_select_source_hint_text)
        val chooser = Intent.createChooser(intent, title)
        activity.startActivity(chooser)

    }
}
