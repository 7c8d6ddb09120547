/*
 * Shows one reviewer comment: the author name, role label and avatar chosen by reviewer type, a
 * short-month send time, and the text as simple markdown in an expandable view. The expanded state
 * is written back into the bound model, so bind can restore it after recycling. Collapse and
 * delete actions go to holderListener with TaskCommentsAdapter's TypeCollapse or TypeDelete codes.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toModel
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.view.CustomPopupMenuBuilder
import com.elberex.core.visible
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel

/**
 * holderListener receives this holder plus an action code; TaskCommentsAdapter maps the holder
 * back to its model.
 */
class TaskCommentHolder(
        view: View,
        private val timeHandler: ElberexTimeHandler,
        private val holderListener: (TaskCommentHolder, Int) -> Unit
) : RecyclerView.ViewHolder(view) {

    companion object {
        const val COMMENT_COLLAPSED_LINES = 2
    }

    private val userImage: ImageView = view.findViewById(R_2.id.user_image)
    private val userName: TextView = view.findViewById(R_2.id.user_name)
    private val userType: TextView = view.findViewById(R_2.id.user_type)
    private val userCommentLayout: ExpandableTextView = view.findViewById(R_2.id.user_comment_layout)
    private val btnReadFull: TextView = view.findViewById(R_2.id.expand_button)
    private val actions: View = view.findViewById(R_2.id.actions)
    private val date: TextView = view.findViewById(R_2.id.date)

    /**
     * Null until the first bind, so expand events before that are ignored.
     */
    private var item: ItemModel.ItemModelWithComment.ReviewerCommentModel? = null

    init {
        userCommentLayout.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView?, isExpanded: Boolean) {
                // Stores the new state in the model. Only a collapse is reported to the listener;
                // expanding is handled here.
                item?.let {
                    it.isExpanded = isExpanded
                    if (!isExpanded) {
                        holderListener(this@TaskCommentHolder, TaskCommentsAdapter.TypeCollapse)
                    }
                    updateExpandText(isExpanded)
                }
            }
        })

        // Opens a one-item popup anchored to the actions view; choosing delete reports TypeDelete
        // for this holder's current row.
        actions.setOnClickListener { anchorView ->
            CustomPopupMenuBuilder()
                    .setAnchorView(anchorView)
                    .addItem(
                            text = itemView.context.getString(R_2.string.common_delete_button),
                            listener = { holderListener(this@TaskCommentHolder, TaskCommentsAdapter.TypeDelete) })
                    .build(itemView.context).show()
        }
    }

    fun bind(item: ItemModel.ItemModelWithComment.ReviewerCommentModel) {
        this.item = item


        // Hidden on every bind; updateExpandText changes only its label, never its visibility.
        btnReadFull.gone()

        val image = item.avatar.toModel()
        date.text = timeHandler.getDateWithTimeFirstShortMonth(
                itemView.context, item.sendTime
        )
        // MANAGER shows its own name with the manager label. ADMIN falls back to the administrator
        // label when its name is empty. INTEGRATION ignores userName and shows fixed labels.
        // DELETED_ADMIN and other types leave the role label blank. ADMIN and INTEGRATION pass the
        // support avatar to setImage; the others pass the avatar stub.
        when (item.userType) {
            ItemModel.Status.Reviewer.Type.MANAGER -> {
                userName.text = item.userName
                userType.text = itemView.context.string(R_2.string.tasks_verifying_manager_text)
                userImage.setImage(image, R_2.drawable.ic_avatar_stub)
            }
            ItemModel.Status.Reviewer.Type.ADMIN -> {
                if (item.userName.isEmpty()) {
                    userName.text =
                            itemView.context.string(R_2.string.tasks_verifying_administrator_text)
                } else {
                    userName.text = item.userName
                }
                userType.text = itemView.context.string(R_2.string.tasks_verifying_administrator_text)
                userImage.setImage(image, R_2.drawable.sh_support_avatar)
            }
            ItemModel.Status.Reviewer.Type.INTEGRATION -> {
                userName.text = itemView.context.string(R_2.string.tasks_verifying_integration_text)
                userType.text = itemView.context.string(R_2.string.tasks_verifying_administrator_text)
                userImage.setImage(image, R_2.drawable.sh_support_avatar)
            }
            ItemModel.Status.Reviewer.Type.DELETED_ADMIN -> {
                userName.text = itemView.context.string(R_2.string.common_comments_user_deleted_text)
                userType.text = ""
                userImage.setImage(image, R_2.drawable.ic_avatar_stub)
            }
            else -> {
                userName.text = ""
                userType.text = ""
                userImage.setImage(image, R_2.drawable.ic_avatar_stub)
            }
        }

        userCommentLayout.visible()
        userCommentLayout.text = item.text.toSimpleMarkDown()

        // A null isExpanded leaves the view's expansion and label as the previous binding left
        // them. True or false restores the state saved by the expand listener.
        item.isExpanded?.let {
            userCommentLayout.isExpanded = it
            updateExpandText(it)
        }

        // The actions button, and with it deletion, appears only for comments the model marks as
        // removable.
        if (item.canRemove) {
            actions.visible()
        } else {
            actions.gone()
        }
    }

    private fun updateExpandText(isExpanded: Boolean) {
        if (isExpanded) {
            btnReadFull.text = itemView.context.getString(R_2.string.common_roll_up_button)
        } else {
            btnReadFull.text = itemView.context.getString(R_2.string.common_review_read_full_button)
        }
    }
}
