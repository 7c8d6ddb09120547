/*
 * Binds a file entry in the task review list. It shows the name, a type label, an
 * extension-and-size line, an image preview or document placeholder, reviewer comments in a nested
 * list, and the inherited comment input. Taps on the file area pass this holder to clickListener.
 * Collapse and remove actions from the nested comments go to scrollListener, with this holder's
 * adapter position or the comment's ids.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.gone
import com.elberex.core.isImage
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.FileUtils
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

import java.util.Locale

import kotlin.math.roundToInt

class FileViewHolder(
        view: View,
        timeHandler: ElberexTimeHandler,
        scrollListener: TaskReviewClickListener,
        val clickListener: (FileViewHolder) -> Unit
) : CommentInputViewHolder(view) {

    private val title: TextView = view.findViewById(R_2.id.item_title)
    private val image: ElberexImageComponentView =
            view.findViewById(R_2.id.item_image)
    private val fileType: TextView = view.findViewById(R_2.id.item_file_type)
    private val fileSize: TextView = view.findViewById(R_2.id.item_file_size)
    private val commentsList: RecyclerView = view.findViewById(R_2.id.comments_list)

    // action 0 collapses the comments, 1 removes the comment
    private val commentsAdapter = TaskCommentsAdapter(timeHandler) { comment, action ->
        when (action) {
            // absoluteAdapterPosition is read when the action happens, so it reflects the row this
            // holder shows at that moment.
            0 -> {
                scrollListener.onCollapseComment(absoluteAdapterPosition)
            }
            1 -> {
                scrollListener.onRemoveComment(comment.answerId, comment.id)
            }
        }
    }

    init {
        view.findViewById<View>(R_2.id.file_layout).setOnClickListener {
            clickListener.invoke(this)
        }
        // The nested list gets its layout manager and adapter once per holder; bind only replaces
        // its items.
        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter
    }

    override fun bind(item: ItemModel) {
        // Runs first so the new item is attached before setText below. The watcher then writes the
        // restored text back into this item and not into the previously bound one.
        super.bind(item)
        if (item is ItemModel.ItemModelWithComment.File) {
            fileSize.visibility = View.GONE
            item.file.fileName.let { fileName ->
                fileSize.maxLines = 1
                val fileExt = getExtensionFromUrl(fileName)
                fileSize.text = getSizeDescription(fileExt, item.file.size)

                fileType.text =
                        if (item.type == "image") itemView.context.string(R_2.string.common_image_placeholder)
                        else itemView.context.string(R_2.string.common_file_placeholder)

                title.text = item.name

                // The preview depends on the file extension, while the label above depends on
                // item.type, so the two are decided independently.
                if (fileExt.toLowerCase(Locale.getDefault()).isImage()) {
                    image.placeholder =
                            ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_material_image_bg_light)
                    image.setImage(Image(item.file))
                } else {
                    // Clears any image left from the row this recycled holder showed before.
                    image.setImage(null)
                    image.placeholder =
                            ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_material_document_bg_light)
                }

                fileSize.visibility = View.VISIBLE

                if (item.reviewerComments.isNotEmpty()) {
                    commentsList.visible()
                    commentsAdapter.setItems(item.reviewerComments)
                } else {
                    commentsList.gone()
                    // An empty list is still passed so comments from a previously bound item
                    // disappear.
                    commentsAdapter.setItems(emptyList())
                }

                if (item.isAllowCommenting) {
                    // Restores the draft kept in the model, because the recycled view may hold
                    // another item's text.
                    reviewerCommentInput.setText(item.reviewerCommentInput)
                    reviewerCommentInput.visible()
                } else {
                    reviewerCommentInput.gone()
                }
            }
        }
    }

    /**
     * Takes the text after the last dot, drops any query part, and upper-cases it. For example,
     * "photo.jpg?token=abc" gives "JPG", and a name without a dot gives an empty string.
     */
    private fun getExtensionFromUrl(path: String): String =
            if (path.lastIndexOf('.') < 0) ""
            else path.substring(path.lastIndexOf('.'))
                    .substringBefore('?')
                    .replace(".", "")
                    .toUpperCase(Locale.getDefault())

    /**
     * Sizes above one ONE_MB_IN_BYTE use megabytes with one decimal in the default locale's
     * format. Anything from zero up to exactly one megabyte uses kilobytes rounded to a whole
     * number. For example, 2.5 times ONE_MB_IN_BYTE gives "2.5" plus the MB unit text.
     */
    private fun getSizeDescription(extension: String, fileSize: Long): String {
        val size = fileSize.toFloat()
        return when {
            size / FileUtils.ONE_MB_IN_BYTE > 1f -> {
                String.format(itemView.context.getString(com.elberex.core.R_2.string.common_s_file_d_mb_text),
                        extension,
                        String.format("%.1f ${itemView.context.getString(R_2.string.auth_update_size_d_mb_text)}",
                                (size / FileUtils.ONE_MB_IN_BYTE))
                )
            }
            // Only negative sizes fail this check and fall through to the empty result.
            size / FileUtils.ONE_MB_IN_BYTE >= 0f -> {
                String.format(itemView.context.getString(com.elberex.core.R_2.string.common_s_file_d_mb_text),
                        extension,
                        String.format("%d ${itemView.context.getString(R_2.string.common_kb_unit)}",
                                (size / FileUtils.ONE_KB_IN_BYTE).roundToInt()
                        )
                )
            }
            else -> ""
        }
    }
}
