/*
 * Provides the shared base for form-field view holders: it builds titles with a coloured required
 * marker, maps a field type to an input configuration, and shows review comments in an optional
 * nested list. Comments flow from updateReview into CommentAdapter.setItems, which replaces its
 * list and notifies only the affected ranges. Each CommentHolder reports expand and collapse back
 * to the adapter, which keeps expanded comment ids so the state survives rebinding. On collapse
 * the adapter calls onCommentCollapseClick with the owning field holder.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R_2
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

import kotlin.math.min

abstract class FieldViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    onCommentCollapseClick: (FieldViewHolder) -> Unit = {}
) : RecyclerView.ViewHolder(view) {
    // Non-breaking space plus asterisk, so the marker cannot wrap away from the name; the span
    // covers both characters (0 to 2) and is built once per holder and reused by formatTitle.
    private val requiredSpan: SpannableStringBuilder = SpannableStringBuilder.valueOf("\u00A0*").apply {
        val color = ContextCompat.getColor(view.context, R_2.color.wrong)
        this.setSpan(ForegroundColorSpan(color), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
    }

    // Nullable because a field layout may lack the comments_list view; every use below goes
    // through a safe call, so such layouts simply show no comments.
    private val commentsList: RecyclerView? = itemView.findViewById(R_2.id.comments_list)
    // A collapse anywhere in the comment list is reported upward with this field holder, not with
    // the comment holder.
    private val commentAdapter = CommentAdapter(timeHandler) {
        onCommentCollapseClick(this)
    }

    init {
        commentsList?.adapter = commentAdapter
        commentsList?.layoutManager = LinearLayoutManager(itemView.context)
    }

    // A null review only hides the list; the adapter keeps its previous comments until a later
    // non-null review replaces them.
    fun updateReview(review: TaskDetailsUiModel.Review.FieldReview?) {
        if (review != null) {
            commentAdapter.setItems(review.comments)
            commentsList?.visibility = View.VISIBLE
        } else {
            commentsList?.visibility = View.GONE
        }
    }

    // Returns the plain name when not required, so a required title is a Spanned and an optional
    // one is the original String.
    protected fun formatTitle(name: String, required: Boolean): CharSequence =
        if (required) SpannableStringBuilder(name).append(requiredSpan) else name

    // File yields false and zeros, Chooser a fixed dropdown setup, and Text picks by format; of
    // the Text formats only Date passes false as the first argument.
    fun getInputFormat(type: FieldModel.Type): TextFieldViewHolder.EditTextFormat {
        return when (type) {
            is FieldModel.Type.File -> TextFieldViewHolder.EditTextFormat(false, 0, 0, 0, 0)
            is FieldModel.Type.Chooser -> {
                TextFieldViewHolder.EditTextFormat(
                    false,
                    InputType.TYPE_CLASS_TEXT,
                    EditorInfo.IME_ACTION_NEXT,
                    R_2.string.common_choose_placeholder,
                    R_2.drawable.ic_dropdown
                )
            }
            is FieldModel.Type.Text -> {
                // Resolves to the scan drawable only when scanning is enabled; for example scan =
                // false gives null, which the elvis turns into 0.
                val pickIcon = (if (type.scan) R_2.drawable.ic_scan else null) ?: 0
                when (type.format) {
                    // Plain text alone allows multiple lines and leaves the IME action
                    // unspecified; every other Text format uses IME_ACTION_NEXT.
                    FieldModel.Type.Text.Format.Text -> TextFieldViewHolder.EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        EditorInfo.IME_ACTION_UNSPECIFIED,
                        R_2.string.common_answer_placeholder,
                        pickIcon
                    )
                    FieldModel.Type.Text.Format.Number -> TextFieldViewHolder.EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_NUMBER,
                        EditorInfo.IME_ACTION_NEXT,
                        R_2.string.common_answer_placeholder,
                        pickIcon
                    )
                    FieldModel.Type.Text.Format.Date -> TextFieldViewHolder.EditTextFormat(
                        false,
                        InputType.TYPE_CLASS_DATETIME,
                        EditorInfo.IME_ACTION_NEXT,
                        R_2.string.common_ddmmyy_placeholder,
                        pickIcon
                    )
                    FieldModel.Type.Text.Format.Phone -> TextFieldViewHolder.EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_PHONE,
                        EditorInfo.IME_ACTION_NEXT,
                        R_2.string.common_phone_placeholder,
                        pickIcon
                    )
                    FieldModel.Type.Text.Format.Email -> TextFieldViewHolder.EditTextFormat(
                        true,
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        EditorInfo.IME_ACTION_NEXT,
                        R_2.string.common_email_placeholder,
                        pickIcon
                    )
                }
            }
        }
    }

    class CommentAdapter(
        private val timeHandler: ElberexTimeHandler,
        private val onExpandComment: () -> Unit
    ) : RecyclerView.Adapter<CommentAdapter.CommentHolder>() {
        private val items = mutableListOf<TaskDetailsUiModel.Review.Comment>()
        /**
         * Holds ids rather than positions, so expansion follows a comment when the list is
         * replaced and positions shift; setItems never clears it, so ids of removed comments stay.
         */
        private val expandedIds = mutableListOf<Int>()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder {
            val view = LayoutInflater.from(parent.context).inflate(R_2.layout.item_task_comment, parent, false)
            // The callback resolves the comment id from the holder's current
            // bindingAdapterPosition at click time, since the holder is reused for other
            // positions.
            return CommentHolder(view, timeHandler) { holder, isExpanded ->
                val id = getItem(holder.bindingAdapterPosition).id
                if (isExpanded) {
                    expandedIds += id
                } else {
                    expandedIds -= id
                }
                // Only collapsing notifies the outer listener; expanding just records the id.
                if (!isExpanded) {
                    onExpandComment()
                }
            }
        }

        override fun onBindViewHolder(holder: CommentHolder, position: Int) {
            val item = getItem(position)
            val isExpanded = expandedIds.contains(item.id)
            holder.bind(item, isExpanded)
        }

        fun getItem(position: Int): TaskDetailsUiModel.Review.Comment = items[position]

        /**
         * Replaces the list and notifies by size difference instead of a full reset. Example: 3
         * old and 5 new items give minSize 3 and count 2, so positions 0 to 2 are changed and 2
         * are inserted at 3; 5 old and 2 new give minSize 2 and count -3, so 3 are removed from
         * position 2.
         */
        fun setItems(comments: List<TaskDetailsUiModel.Review.Comment>) {
            // Both sizes are read before items is cleared; afterwards items.size would already
            // equal comments.size.
            val count = comments.size - items.size
            val minSize = min(comments.size, items.size)
            items.clear()
            items.addAll(comments)
            notifyItemRangeChanged(0, minSize)
            if (count > 0) {
                notifyItemRangeInserted(minSize, count)
            } else if (count < 0) {
                notifyItemRangeRemoved(minSize, -count)
            }
        }

        class CommentHolder(
            view: View,
            private val timeHandler: ElberexTimeHandler,
            private val onExpandComment: (CommentHolder, Boolean) -> Unit
        ) : RecyclerView.ViewHolder(view) {
            private val imageView = view.findViewById<ImageView>(R_2.id.user_image)
            private val nameView = view.findViewById<TextView>(R_2.id.user_name)
            private val typeView = view.findViewById<TextView>(R_2.id.user_type)
            private val commentView = view.findViewById<ExpandableTextView>(R_2.id.user_comment_layout)
            private val commentExpandView = view.findViewById<TextView>(R_2.id.expand_button)
            private val dateView = view.findViewById<TextView>(R_2.id.date)

            init {
                /* устанавливаем обработчик раскрытия текста комментария */
                commentView.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
                    // Reports to the adapter first, then updates the button label directly,
                    // without waiting for a rebind.
                    override fun onExpand(textView: TextView, isExpanded: Boolean) {
                        onExpandComment(this@CommentHolder, isExpanded)
                        updateExpandText(isExpanded)
                    }
                })
            }

            /**
             * Display name, role text and avatar fallback depend on the user type; isExpanded only
             * sets the expand button label here.
             */
            fun bind(item: TaskDetailsUiModel.Review.Comment, isExpanded: Boolean) {
                when (item.user.type) {
                    TaskDetailsUiModel.Review.User.Type.TypeAdmin -> {
                        // An admin with an empty name is shown with the administrator text as the
                        // name, matching the role line.
                        val userName = item.user.name.takeIf { it.isNotEmpty() }
                            ?: itemView.context.getString(R_2.string.tasks_verifying_administrator_text)

                        nameView.text = userName
                        typeView.setText(R_2.string.tasks_verifying_administrator_text)
                        imageView.setImage(item.user.avatar, R_2.drawable.ic_avatar_stub)

                    }
                    TaskDetailsUiModel.Review.User.Type.TypeManager -> {
                        val userName = item.user.name
                        nameView.text = userName
                        typeView.setText(R_2.string.tasks_verifying_manager_text)
                        imageView.setImage(item.user.avatar, R_2.drawable.ic_avatar_stub)
                    }
                    // Integration comments ignore the user name and show fixed texts, with the
                    // support avatar as the fallback image.
                    TaskDetailsUiModel.Review.User.Type.TypeIntegration -> {
                        nameView.text = itemView.context.string(R_2.string.tasks_verifying_integration_text)
                        typeView.text = itemView.context.string(R_2.string.tasks_verifying_administrator_text)
                        imageView.setImage(item.user.avatar, R_2.drawable.sh_support_avatar)
                    }
                    TaskDetailsUiModel.Review.User.Type.TypeDeleted -> {
                        nameView.text = itemView.context.string(R_2.string.common_comments_user_deleted_text)
                        typeView.setText("")
                        imageView.setImage(item.user.avatar, R_2.drawable.ic_avatar_stub)
                    }
                }
                commentView.setText(item.text)
                dateView.text = timeHandler.getDateWithTimeFirstShortMonth(itemView.context, item.date)
                updateExpandText(isExpanded)
            }

            /**
             * Shows the roll-up label while expanded and the read-full label while collapsed.
             */
            private fun updateExpandText(isExpanded: Boolean) {
                if (isExpanded) {
                    commentExpandView.text = itemView.context.getString(R_2.string.common_roll_up_button)
                } else {
                    commentExpandView.text = itemView.context.getString(R_2.string.common_review_read_full_button)
                }
            }
        }
    }
}
