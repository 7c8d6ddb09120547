/*
 * Builds a bottom-sheet dialog of file actions chosen through Config and turns a tap into a result
 * for the listener. create maps each id in config.types to a label from takeFile or reTakeFile and
 * makes one button per id. A tap goes to onClick, which runs config.requirements before either
 * reporting Open or Remove or launching the media picker. A picked item goes through onPickMedia
 * and validateFile, and the listener always receives a Take.File carrying any validation error.
 */
package com.elberex.core.dialogs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.mediapicker.pickMedia
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.services.Notifier
import com.elberex.core.utils.FileUtils

/**
 * The listener is the only channel for results; picked files reach it even when validation failed,
 * with the failure in Take.File.error.
 */
class SelectFileDialog(
    private val config: Config,
    private val listener: (Take) -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        // Declared before assignment because the adapter's click lambda below must dismiss this
        // same dialog; the lambda only runs after build() has returned and assigned it.
        lateinit var dialog: android.app.Dialog

        dialog = BaseBottomSheetDialog.Builder(context).apply {
            // With retake set, gallery, photo and video buttons get the re-choose or re-take
            // labels, while Open, File and Delete keep the same text.
            val type = if (config.retake) reTakeFile else takeFile
            val buttons = mutableListOf<DialogButtonAdapter.Button>()
            config.types.forEach {
                // An id with no entry in the chosen map gets no button.
                type[it]?.let { res ->
                    val type = if (it == TypeDelete) DialogButtonAdapter.Button.Type.Negative
                    else DialogButtonAdapter.Button.Type.Positive
                    val button = DialogButtonAdapter.Button(
                        id = it,
                        title = context.getString(res),
                        type = type,
                    )
                    buttons.add(button)
                }
            }
            // The dialog is dismissed after onClick returns, including when onClick exits early
            // because the context is not an Activity.
            val adapter = DialogButtonAdapter(buttons) { button, _ ->
                onClick(context, button.id)
                dialog.dismiss()
            }
            val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_bottom_sheet_question, null).apply {
                val list = findViewById<RecyclerView>(R_2.id.list)
                val titleContainer = findViewById<View>(R_2.id.title_container)
                val title = findViewById<TextView>(R_2.id.title)
                val description = findViewById<TextView>(R_2.id.subtitle)
                list.apply {
                    this.isNestedScrollingEnabled = false
                    this.layoutManager = LinearLayoutManager(context)
                    this.adapter = adapter
                }
                view(this)
                // The header appears only when a title is set; the description view is then shown
                // even if description is null.
                if (config.title != null) {
                    title.text = config.title
                    title.visibility = View.VISIBLE
                    description.text = config.description
                    description.visibility = View.VISIBLE
                    titleContainer.visibility = View.VISIBLE
                } else {
                    title.visibility = View.GONE
                    description.visibility = View.GONE
                    titleContainer.visibility = View.GONE
                }
            }
            closable(true)
        }.build()

        return dialog
    }

    fun onClick(context: Context, type: Int) {
        val activity = (context as? Activity) ?: return
        val pickerType = when (type) {
            TypeGallery -> MediaPicker.Type.Gallery(multiple = false)
            TypeTakePhoto -> MediaPicker.Type.CaptureImage()
            TypeTakeVideo -> MediaPicker.Type.CaptureVideo()
            TypeFile -> MediaPicker.Type.File(multiple = false, mimeType = config.mimeType)
            else -> null
        }
        // Exceptions thrown by the requirement check or the picker launch are printed and
        // swallowed, so the caller gets no result for that tap.
        try {
            // The requirement hook receives the tapped id and a continuation; the default calls it
            // at once, while a custom hook can delay it or never call it, which cancels the
            // action.
            config.requirements(type) {
                when (type) {
                    TypeOpen -> listener(Take.Open())
                    TypeDelete -> listener(Take.Remove())
                    else -> pickerType?.let { activity.pickMedia(it) { onPickMedia(activity, it) } }
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    private fun onPickMedia(activity: Activity, media: List<MediaPicker.Media>) {
        // Only the first item is used, since every picker here is opened with multiple = false; an
        // empty result returns without calling the listener.
        val selected = media.firstOrNull() ?: return

        val path = selected.uri.toString()
        val type = getType(selected.name)
        val size = selected.size

        // Validation runs on a File whose error is null, and the result is copied into the File
        // handed to the listener.
        val error = activity.validateFile(Take.File(path, type, selected.name, size, null))
        listener(Take.File(path, type, selected.name, size, error))
        val rootView = activity.findViewById<View>(android.R.id.content)
        // Only this class's Error subclasses raise a notice; an exception from config.validate of
        // another type reaches the listener silently.
        if (error is Error) {
            Notifier.notify(rootView, error.reason, length = Notifier.Length.LONG)
        }
    }

    /**
     * Built-in checks run first and return the first failure; only files that pass them reach
     * config.validate, whose thrown exception becomes the result. For example, a 20 MB "jpg"
     * classed as Image exceeds 16 MB and yields Error.Size with 16.
     */
    private fun Context.validateFile(it: Take.File): Throwable? {
        when (it.type) {
            is Take.File.Type.Document -> {
                val ext = it.type.extension
                // Documents are checked against fileFormats, which also contains the image, audio
                // and video extensions.
                if (!fileFormats.any { it == ext }) {
                    return Error.Format(getString(R_2.string.common_upload_wrong_file_extension_2011_error))
                }
                // 100 MB
                if (it.size > 100L * FileUtils.ONE_MB_IN_BYTE) {
                    return Error.Size(
                        getString(
                            R_2.string.common_upload_file_size_exceeded_d_error_text,
                            100
                        )
                    )
                }
            }
            is Take.File.Type.Image -> {
                val ext = it.type.extension
                if (!imageFormats.any { it == ext }) {
                    return Error.Format(getString(R_2.string.common_upload_wrong_file_extension_2011_error))
                }
                // 16 MB
                if (it.size > 16L * FileUtils.ONE_MB_IN_BYTE) {
                    return Error.Size(
                        getString(
                            R_2.string.common_upload_file_size_exceeded_d_error_text,
                            16
                        )
                    )
                }
            }
        }
        return try {
            config.validate(it)
            null
        } catch (ex: Throwable) {
            ex
        }
    }

    /**
     * Classifies by the text after the last dot, compared exactly, so case matters. "photo.png"
     * becomes Image("png") if "png" is in imageFormats, and a name with no dot uses the whole name
     * as its extension.
     */
    private fun getType(uri: String): Take.File.Type {
        val ext = uri.substringAfterLast(".")
        return if (imageFormats.any { it == ext }) Take.File.Type.Image(ext) else Take.File.Type.Document(ext)
    }

    /**
     * Only Config.Builder can create a Config.
     */
    class Config private constructor(
        val title: String?,
        val description: String?,
        val retake: Boolean,
        val mimeType: String,
        val types: List<Int>,
        val requirements: (Int, () -> Unit) -> Unit,
        val validate: (Take.File) -> Unit,
    ) {

        class Builder {
            var title: String? = null
            var description: String? = null
            var retake: Boolean = false
            var mimeType: String = "*/*"
            /**
             * By default the action proceeds immediately and every file passes the caller-side
             * check.
             */
            var checkRequirements: (Int, () -> Unit) -> Unit = { _, next -> next() }
            var validateCallback: (Take.File) -> Unit = {}
            /**
             * A set, so calling images() and then files() adds no duplicate buttons; build() sorts
             * the ids, so buttons appear in constant order: Open, Gallery, Photo, Video, File,
             * Delete.
             */
            val types: MutableSet<Int> = mutableSetOf()

            fun title(value: String?): Builder {
                title = value
                return this
            }

            fun description(value: String?): Builder {
                description = value
                return this
            }

            fun retake(value: Boolean): Builder {
                retake = value
                return this
            }

            fun checkRequirements(value: (Int, () -> Unit) -> Unit): Builder {
                checkRequirements = value
                return this
            }

            fun validate(value: (Take.File) -> Unit): Builder {
                validateCallback = value
                return this
            }

            fun mimeType(value: String): Builder {
                mimeType = value
                return this
            }

            fun open(): Builder {
                types.add(TypeOpen)
                return this
            }

            fun remove(): Builder {
                types.add(TypeDelete)
                return this
            }

            fun camera(): Builder {
                types.add(TypeTakePhoto)
                return this
            }

            fun images(): Builder {
                // images() and files() overwrite mimeType, so the last of these calls, or a later
                // mimeType(), decides the file picker filter.
                mimeType = "image/*"
                types.addAll(listOf(TypeGallery, TypeTakePhoto, TypeFile))
                return this
            }

            fun files(): Builder {
                mimeType = "*/*"
                types.addAll(listOf(TypeGallery, TypeTakePhoto, TypeTakeVideo, TypeFile))
                return this
            }

            fun build(): Config {
                return Config(
                    title = title,
                    description = description,
                    retake = retake,
                    mimeType = mimeType,
                    types = types.toList().sorted(),
                    requirements = checkRequirements,
                    validate = validateCallback
                )
            }
        }
    }

    /**
     * reason is the text shown to the user in the long notice.
     */
    sealed class Error private constructor(
        val reason: String,
    ) : Throwable(reason) {

        class Size(reason: String) : Error(reason)
        class Format(reason: String) : Error(reason)
    }

    sealed class Take {

        class Open : Take()
        class Remove : Take()

        /**
         * Sent to the listener whether or not validation passed; a non-null error marks a rejected
         * file.
         */
        data class File(
            val path: String,
            val type: Type,

            val name: String,
            val size: Long,

            val error: Throwable?,
        ) : Take() {

            /**
             * extension holds the text after the last dot, without the dot.
             */
            sealed class Type private constructor(val extension: String) {
                class Image(ext: String) : Type(ext)
                class Document(ext: String) : Type(ext)
            }
        }
    }

    companion object {

        /**
         * These values serve both as button ids and as their display order after sorting.
         */
        const val TypeOpen = 0
        const val TypeGallery = 1
        const val TypeTakePhoto = 2
        const val TypeTakeVideo = 3
        const val TypeFile = 4
        const val TypeDelete = 5

        private val takeFile = mapOf(
            TypeOpen to R_2.string.common_open_text,
            TypeGallery to R_2.string.common_choose_from_gallery_button_text,
            TypeTakePhoto to R_2.string.common_take_photo_button_text,
            TypeTakeVideo to R_2.string.common_shoot_button,
            TypeFile to R_2.string.common_choose_file_button_text,
            TypeDelete to R_2.string.common_delete_button,
        )

        private val reTakeFile = mapOf(
            TypeOpen to R_2.string.common_open_text,
            TypeGallery to R_2.string.common_rechoose_from_gallery_button_text,
            TypeTakePhoto to R_2.string.common_retake_photo_button_text,
            TypeTakeVideo to R_2.string.common_reshoot_video_button_text,
            TypeFile to R_2.string.common_choose_file_button_text,
            TypeDelete to R_2.string.common_delete_button,
        )

        /**
         * Picked names whose extension is in this list are treated as images and limited to 16 MB;
         * all other names are documents limited to 100 MB.
         */
        val imageFormats = LimitConstant.supportedExtensionImage + LimitConstant.supportedExtensionImageJpgJpegPng
        val fileFormats =
            imageFormats + LimitConstant.supportedExtensionAudio + LimitConstant.supportedExtensionVideo + LimitConstant.supportedExtensionDocument
    }
}
