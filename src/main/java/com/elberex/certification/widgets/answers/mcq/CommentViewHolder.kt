/*
 * Binds a comment-type answer row. When answers are not being shown it shows an editable text box
 * filled from the user's answer. When they are shown it hides the box, renders the reviewer
 * comment as markdown with a "See all" expander, and shows the user's trimmed answer read-only.
 * Attached files are listed through FileListAdapter and changed through SelectFileDialog. Dialog
 * results change the CommentAnswer's files and errors lists in place, call update again to redraw,
 * and then report to selectionListener.
 */
package com.elberex.certification.widgets.answers.mcq

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.certification.R_2
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.FileItem
import com.elberex.certification.data.answers.FilePickItem
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.answers.AnswersViewHolder
import com.elberex.certification.widgets.answers.SelectionListener
import com.elberex.certification.widgets.answers.mcq.adapter.FileListAdapter
import com.elberex.core.dialogs.SelectFileDialog
import com.elberex.core.toMarkDown

internal class CommentViewHolder(view: View, val selectionListener: SelectionListener<Item>) : AnswersViewHolder<Item>(view) {

    internal val comment: EditText = view.findViewById(R_2.id.comment)
    private val adminComment: TextView = view.findViewById(R_2.id.annotation_text)
    private val userComment: TextView = view.findViewById(R_2.id.user_comment)
    private val commentIcon = view.findViewById<ImageView>(R_2.id.annotation_icon)

    private val userCommentLayout: View = view.findViewById(R_2.id.user_comment_layout)
    private val adminCommentLayout: View = view.findViewById(R_2.id.admin_comment_layout)
    private val adminCommentTitle: TextView = view.findViewById(R_2.id.annotation_title)

    private val fileLayout: View = view.findViewById(R_2.id.add_file_layer)
    private val fileTitle: TextView = view.findViewById(R_2.id.add_file_title)
    private val fileList: RecyclerView = view.findViewById(R_2.id.file_list)
    private val fileAdd: View = view.findViewById(R_2.id.add_file_click)
    private val fileAddIcon = view.findViewById<View>(R_2.id.add_file_icon)
    /**
     * Tapping a listed file opens it when answers are shown; otherwise it opens the dialog to
     * replace or remove that file. Rows whose bound item is not a CommentAnswer ignore the tap.
     */
    private val adapter = FileListAdapter { it, _ ->
        val answer = actualItem as? CommentAnswer ?: return@FileListAdapter
        if (isShowAnswers) {
            showFile(it)
        } else {
            showSelectFileDialog(itemView.context, answer, it)
        }
    }
    private val seeAllBtn: TextView

    init {

        // The watcher is added once per holder, so it stays through every rebind, and Android also
        // calls it for the setText done in update.
        comment.addTextChangedListener(CommentTextWatcher(view, this))

        seeAllBtn = view.findViewById(R_2.id.see_all_btn)
        // Expanding lifts the line limit and hides the button; update does not set maxLines back.
        seeAllBtn.setOnClickListener {
            adminComment.maxLines = Int.MAX_VALUE
            seeAllBtn.isVisible = false
        }
        fileList.layoutManager = LinearLayoutManager(view.context)
        fileList.adapter = adapter
        // Adding is ignored while answers are shown; passing a null file makes the dialog add a
        // new file rather than replace one.
        fileAdd.setOnClickListener {
            val answer = actualItem as? CommentAnswer ?: return@setOnClickListener
            if (isShowAnswers) return@setOnClickListener
            showSelectFileDialog(itemView.context, answer, null)
        }

    }

    override fun update(item: Item) {
        if (item is CommentAnswer) {
            // The answer's isSelected is overwritten from the holder's current state on every
            // bind.
            item.isSelected = isSelected
            if (!isShowAnswers) {
                comment.isVisible = true
                comment.setText(item.userAnswer)
                // Moves the cursor after the restored text so typing continues at the end.
                comment.setSelection(comment.length())
                comment.hint = item.hint
                // Inside this branch isShowAnswers is false, so this always enables the box.
                comment.isEnabled = !isShowAnswers

                // An expanded answer gets at least 10 visible lines, a collapsed one 3.
                comment.minLines = if (item.isExpanded) 10 else 3
                adminCommentLayout.isVisible = false
                userCommentLayout.isVisible = false
            } else {
                val text = item.adminComment

                if (!text.isNullOrEmpty()) {
                    adminCommentLayout.isVisible = true
                    commentIcon.setImageResource(R_2.drawable.ic_comment_squared)
                    adminCommentTitle.text =
                        itemView.context.getString(R_2.string.common_comment_from_reviewer_text)
                    adminComment.toMarkDown(text)
                    // "See all" is only offered once the laid-out comment exceeds 7 lines
                    adminComment.post {
                        if (adminComment.lineCount <= 7) {
                            seeAllBtn.isVisible = false
                        } else {
                            seeAllBtn.isVisible = true
                        }
                    }
                } else {
                    adminCommentLayout.isVisible = false
                }

                userCommentLayout.isVisible = true
                comment.isVisible = false
                comment.isVisible = false
                val userComment = item.userAnswerTrimmed
                // An empty trimmed answer shows a dash instead of a blank field.
                if (userComment.isEmpty()) {
                    this.userComment.text = "—"
                } else {
                    this.userComment.text = userComment
                }
            }
            if (item.isFileAvailable) {
                fileLayout.isVisible = true
                // The row's selected state mirrors the answer's error flag.
                itemView.isSelected = item.error
                fileTitle.text =
                    itemView.context.getString(R_2.string.common_attach_file_text) + if (item.isFileRequired) " *" else ""
                // With 10 files the add button is disabled, and the title and icon drop to 0.7
                // alpha.
                fileAdd.isEnabled = item.files.size < LimitFileCount
                fileTitle.alpha = if (fileAdd.isEnabled) 1f else 0.7f
                fileAddIcon.alpha = fileTitle.alpha
            } else {
                fileLayout.isVisible = false
            }
            if (item.files.isNotEmpty()) {
                // Errors are keyed by file id, and each file's error flag is set when an error
                // with the same id exists. Flags are reset on every bind.
                val errors = item.errors.associateBy {
                    it.id
                }
                item.files.forEach {
                    it.error = errors.get(it.id) != null
                }
                adapter.setItems(item.files)
            } else {
                adapter.setItems(listOf())
            }
        }
    }

    /**
     * A null item means adding a new file. A non-null item enables the retake and remove options
     * for that existing file.
     */
    private fun showSelectFileDialog(context: Context, answer: CommentAnswer, item: FileItem?) {
        val config = SelectFileDialog.Config.Builder()
            .files()
            .apply {
                if (item != null) {
                    retake(true)
                    remove()
                }
            }
            .build()

        SelectFileDialog(config) {
            // fileItem holds the added or replacement file, or null when nothing new is reported.
            val fileItem = when (it) {
                is SelectFileDialog.Take.File -> {
                    if (item != null) {
                        // indexOf relies on FileItem equality; if the file is no longer in the
                        // list, nothing is changed.
                        val index = answer.files.indexOf(item)
                        if (index != -1) {
                            // The replacement keeps the old id, so errors keyed by id still match
                            // it. Its old error is cleared and re-added only if the picker
                            // reported one.
                            FileItem(item.id, it.path, it.type.extension, it.size).apply {
                                answer.files[index] = this
                                answer.errors.removeAll { it1 -> it1.id == item.id }
                                if (it.error != null) {
                                    answer.errors.add(CommentAnswer.FileError(item.id))
                                }
                            }
                        } else {
                            null
                        }
                    } else {
                        if (it.error == null) {
                            // A new file uses the pick result's hashCode as its id. A pick with an
                            // error adds nothing and sets answer.error instead.
                            FileItem(it.hashCode(), it.path, it.type.extension, it.size).apply {
                                answer.error = false
                                answer.files.add(this)
                            }
                        } else {
                            answer.error = true
                            null
                        }
                    }

                }

                is SelectFileDialog.Take.Open -> {
                    // Open results change nothing and report no file.
                    null
                }

                is SelectFileDialog.Take.Remove -> {
                    if (item != null) {
                        val index = answer.files.indexOf(item)
                        if (index != -1) {
                            answer.files.removeAt(index)
                            answer.errors.removeAll { it1 -> it1.id == item.id }
                        }
                    }
                    null
                }
            }
            // The row is redrawn before anything is reported, so listeners see the updated lists.
            // The picked file is reported next, then the answer's answered state, then
            // FilePickItem(false).
            update(answer)
            if (fileItem != null) {
                selectionListener.onSelect(fileItem, absoluteAdapterPosition, true)
            }
            updateSelected(answer)
            selectionListener.onSelect(FilePickItem(false), -1, false)
        }.create(context).apply {
            setOnDismissListener {
                // Dismissing the dialog always reports FilePickItem(true), whatever the result
                // was.
                selectionListener.onSelect(FilePickItem(true), -1, false)
            }
        }.show()
        // This runs right after show returns, before any pick, so the answer's error is cleared as
        // soon as the dialog opens.
        answer.error = false
        update(answer)
    }

    private fun showFile(item: FileItem) {
        // Opening a file reports it with the flag set to true and this row's position.
        selectionListener.onSelect(item, absoluteAdapterPosition, true)
    }

    companion object {

        /**
         * Maximum number of attachments before the add button is disabled.
         */
        const val LimitFileCount = 10
    }


    internal fun updateSelected(answer: CommentAnswer) {
        // The flag sent is the answer's isAnswered value, so the listener learns whether the
        // answer now counts as answered.
        selectionListener.onSelect(answer, absoluteAdapterPosition, answer.isAnswered)
    }
}
