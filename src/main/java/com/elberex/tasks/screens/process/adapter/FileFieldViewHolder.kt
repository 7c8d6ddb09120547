/*
 * Shows a file field: bind stores the title, hint and a format-dependent placeholder, updateInput
 * shows either the attached file or that placeholder, and updateError restyles the row for
 * validation errors. bind must run before updateInput, because the placeholder it saves in
 * labelValue is what updateInput displays. A tap on the row hands the holder to onClick and clears
 * any shown error.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.setImage
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.FileSizeUtils
import com.elberex.tasks.R_2
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

import kotlin.text.substringAfterLast
import kotlin.text.substringBefore

class FileFieldViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    val onClick: (FileFieldViewHolder) -> Unit,
    onCommentCollapseClick: (FieldViewHolder) -> Unit
) : FieldViewHolder(view, timeHandler, onCommentCollapseClick) {
    /**
     * Saved by bind so updateInput and updateError can restore the placeholder and hint later;
     * both stay null until bind runs.
     */
    private var labelValue: String? = null
    private var hintValue: String? = null

    private val imageView = view.findViewById<ImageView>(R_2.id.image)
    private val inputView = view.findViewById<TextView>(R_2.id.input)
    private val labelView = view.findViewById<TextView>(R_2.id.label)
    private val hintView = view.findViewById<TextView>(R_2.id.hint)
    private val nameView = view.findViewById<TextView>(R_2.id.title)
    /**
     * Requests focus on the row before calling onClick, then resets the error state to the plain
     * hint.
     */
    private val clickView = view.findViewById<View>(R_2.id.click).apply {
        setOnClickListener {
            itemView.requestFocus()
            onClick(this@FileFieldViewHolder)
            updateError(null)
        }
    }
    private val errorView = view.findViewById<View>(R_2.id.field_error)

    fun bind(item: FieldModel) {
        nameView.text = formatTitle(item.name, item.isRequired)
        hintView.text = item.hint
        this.hintValue = item.hint

        /* настраиваем отображение файла */
        labelValue = when (val type = item.type) {
            is FieldModel.Type.File -> when (type.format) {
                FieldModel.Type.File.Format.Image -> itemView.context.getString(R_2.string.common_image_placeholder)
                FieldModel.Type.File.Format.All -> itemView.context.getString(R_2.string.common_file_placeholder)
            }
            else -> null
        }
    }

    fun updateInput(input: TaskDetailsUiModel.Field.Input.File?) {
        if (input != null) {
            // With no name, builds a label from the URL extension and the readable size; a file
            // with only a local path gets an empty extension.
            val name = if (input.name.isEmpty()) {
                val remoteUrl = input.remote?.url
                val extension = getExtension(remoteUrl)
                val size = FileSizeUtils.readableFileSizeAdvertised(input.size)
                itemView.context.getString(R_2.string.common_s_file_d_mb_text, extension.uppercase(), size)
            } else {
                input.name
            }

            inputView.text = name
            // The remote URL wins over the local path when both exist.
            val url = input.remote?.url ?: input.local
            val size = input.size
            imageView.setImage(ImageModel(FileModel(url, size)), R_2.drawable.ic_material_document_bg_light)
            labelView.text = labelValue
            labelView.visibility = View.VISIBLE
        } else {
            imageView.setImage(null, R_2.drawable.ic_add_file)
            inputView.text = labelValue
            labelView.visibility = View.GONE
        }
    }

    fun updateError(error: TaskDetailsUiModel.Field.Error?) {
        // Resets all error styling first, so each call fully replaces the previous error rather
        // than adding to it.
        errorView.visibility = View.GONE
        itemView.isActivated = false
        /* по умолчанию отображается hint */
        hintView.text = hintValue
        when (error) {
            is TaskDetailsUiModel.Field.Error.IsRequired -> {
                errorView.visibility = View.VISIBLE
            }
            is TaskDetailsUiModel.Field.Error.NotValidInput -> {
                itemView.isActivated = true
            }
            is TaskDetailsUiModel.Field.Error.FileNoSpaceAvailable -> {
                /* Ошибка загрузки файла из-за нехватки свободного места */
                hintView.setText(R_2.string.tasks_draft_field_storage_error)
                itemView.isActivated = true
            }
            null -> {
                /* ничего не делаем */
            }
        }
    }

    /**
     * Takes the text after the last dot and drops a query; for example files/photo.jpg?v=2 gives
     * jpg. A URL without a dot yields the whole URL, and a null one an empty string.
     */
    private fun getExtension(remoteUrl: String?): String = remoteUrl?.substringAfterLast(".")?.substringBefore("?") ?: ""
}
