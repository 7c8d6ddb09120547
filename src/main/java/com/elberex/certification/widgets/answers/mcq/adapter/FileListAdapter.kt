/*
 * Lists attached files, each with an icon, a hint naming its kind, and a title built from the
 * extension and a readable size. For image extensions the file itself is loaded as the icon; other
 * files get a tinted document placeholder. The adapter owns its own list, which setItems replaces
 * wholesale. Each holder hands itself to a callback, so the tapped item is looked up by its
 * position at click time. Rows whose item has the error flag are drawn in the selected state.
 */
package com.elberex.certification.widgets.answers.mcq.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.certification.data.answers.FileItem
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.screens.tasks.LimitConstant
import com.elberex.core.utils.FileSizeUtils

class FileListAdapter(
    val listener: (FileItem, Int) -> Unit
) : RecyclerView.Adapter<FileListAdapter.FileItemHolder>() {

    /**
     * setItems copies the elements into this list, so later changes to the caller's list do not
     * reach the rows.
     */
    private val items: MutableList<FileItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_answer_file, parent, false)
        return FileItemHolder(view) {
           // The position is read at click time, not bind time, so the callback gets the row's
           // current index; a row with none (the list just set, not laid out yet) does nothing.
           val position = it.absoluteAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@FileItemHolder
           listener.invoke(items[position], position)
        }
    }

    override fun onBindViewHolder(holder: FileItemHolder, position: Int) =
        holder.bind(items[position])

    override fun getItemCount() = items.size

    fun setItems(files: List<FileItem>) {
        items.clear()
        items.addAll(files)
        // Without diffing, every row is rebound after each replacement.
        notifyDataSetChanged()
    }

    class FileItemHolder(
        view: View,
        private val listener: (FileItemHolder) -> Unit) : RecyclerView.ViewHolder(view) {

        private val hint = view.findViewById<TextView>(R_2.id.hint)
        private val title = view.findViewById<TextView>(R_2.id.title)
        private val icon = view.findViewById<ElberexImageComponentView>(R_2.id.icon)
        /**
         * The tint is resolved once per holder and reused on every bind of the document branch.
         */
        private val fileIconTint = ContextCompat.getColorStateList(itemView.context, R_2.color.selector_file_color)

        init {
            // The holder passes itself, not an item, so the adapter resolves the item from the
            // position at the moment of the tap.
            itemView.setOnClickListener { listener.invoke(this) }
        }

        fun bind(item: FileItem){
            // The two supported image extension lists are joined, and membership decides which
            // branch runs.
            if ((LimitConstant.supportedExtensionImageJpgJpegPng + LimitConstant.supportedExtensionImage).contains(item.extension)) {
                icon.setPlaceholderRes( R_2.drawable.ic_material_image_dark)
                // Holders are recycled, so each branch sets the placeholder, image and tint every
                // time; the tint is cleared here so the loaded picture keeps its own colors.
                icon.setImageTintList(null)
                icon.setImage(Image(item.path))
                hint.text = itemView.context.getString(R_2.string.common_image_placeholder)
            } else {
                icon.setPlaceholderRes( R_2.drawable.ic_material_document_dark)
                // Clearing the image stops a recycled row from still showing a previous file's
                // picture.
                icon.setImage(null)
                icon.setImageTintList(fileIconTint)
                hint.text = itemView.context.getString(R_2.string.common_file_placeholder)
            }

            // The error flag is reset on every bind, so a recycled row never keeps the error state
            // of an earlier item.
            itemView.isSelected = item.error
            val fileSize = FileSizeUtils.readableFileSizeAdvertised(item.size)
            // The extension is uppercased for display, so "pdf" appears as "PDF" next to the
            // readable size.
            title.text = itemView.context.getString(R_2.string.common_s_file_d_mb_text, item.extension.uppercase(), fileSize)
        }

    }
}
