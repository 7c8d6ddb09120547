/*
 * Binds one comment in the nested comment list: avatar, author name, author type, an optional
 * timestamp and an expandable comment body. The analytics and time-formatting services are fetched
 * once per holder from the application's assembly. refreshState copies each present component into
 * its view, and the expand listener writes IsExpandedComponent back into actualData so the
 * expanded state is restored on the next bind. Each expand or collapse also sends an analytics
 * event, and collapsing asks the owner to scroll back to this item's position.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.View
import android.widget.TextView
import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.setImage
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageErrorResourceComponent
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R
import com.elberex.tasks.services.TasksAnalyticService
import com.google.android.material.imageview.ShapeableImageView

internal class TaskCommentHolder(
    view: View,
    private val scrollBack: (position: Int) -> Unit
) :
    ComponentHolder(view) {
    companion object {
        const val COMMENT_COLLAPSED_LINES = 2
    }

    private val analyticService =
        BaseApp.getApplication().assembly.getInstance(TasksAnalyticService::class.java)
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    private val userImage: ShapeableImageView = view.findViewById(R.id.user_image)
    private val userName: TextView = view.findViewById(R.id.user_name)
    private val userType: TextView = view.findViewById(R.id.user_type)
    private val userComment: ExpandableTextView = view.findViewById(R.id.user_comment_layout)
    private val userCommentExpand: TextView = view.findViewById(R.id.expand_button)
    private val date: TextView = view.findViewById(R.id.date)

    init {
        userComment.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpand: Boolean) {
                if (isExpand) {
                    // Stored in actualData so refreshState can pass it to setExpanded when the
                    // item is bound again.
                    actualData += IsExpandedComponent
                    analyticService.sendActionExpandAnswerCommentEvent()
                } else {
                    actualData -= IsExpandedComponent
                    analyticService.sendActionCollapseAnswerCommentEvent()
                    // absoluteAdapterPosition is read at the moment of collapse, so it reflects
                    // the item's current place in the list rather than where it was first bound.
                    scrollBack(absoluteAdapterPosition)
                }
                updateExpandText(isExpand)
            }
        })
    }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data.get(ImageErrorResourceComponent::class.java) as? ImageErrorResourceComponent)?.let {
            with(userImage) {
                // The avatar URL falls back to an empty string and the size to 0 when the image or
                // its origin is null; errorDescResource is passed to setImage with it.
                setImage(
                    ImageModel(FileModel(it.image?.origin?.url ?: "", it.image?.origin?.size ?: 0L)),
                    it.errorDescResource
                )
            }
        }
        (actualData.data.get(TitleComponent::class.java) as? TitleComponent)?.let {
            userName.text = it.title
        }
        (actualData.data.get(DescriptionComponent::class.java) as? DescriptionComponent)?.let {
            userType.text = it.description
        }
        (actualData.data.get(TimestampComponent::class.java) as? TimestampComponent)?.let {
            // When a TimestampComponent exists, its timeMs is formatted with a short month name
            // and the date is shown; otherwise the date view is hidden.
            date.text = timeHandler.getDateWithTimeFirstShortMonth(itemView.context, it.timeMs)
            date.visible()
        } ?: run {
            date.gone()
        }
        // Made visible on every bind, whether or not a CommentComponent is present.
        userComment.visible()
        (actualData.data.get(CommentComponent::class.java) as? CommentComponent)?.let {
            val isExpand = actualData.contains(IsExpandedComponent)
            // The comment goes through toSimpleMarkDown before display, and setExpanded then
            // applies the saved state so a recycled view does not keep the previous item's
            // expansion.
            userComment.text = toSimpleMarkDown(it.comment)
            userComment.setExpanded(isExpand)
            updateExpandText(isExpand)
        }
    }

    /**
     * Called from both the listener and refreshState, so the button label follows taps and
     * restored state alike.
     */
    private fun updateExpandText(isExpand: Boolean) {
        if (isExpand) {
            userCommentExpand.text = itemView.context.getString(R.string.common_roll_up_button)
        } else {
            userCommentExpand.text =
                itemView.context.getString(R.string.common_review_read_full_button)
        }
    }
}
