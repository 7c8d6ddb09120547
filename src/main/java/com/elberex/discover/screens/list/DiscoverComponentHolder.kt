/*
 * Binds one discover card row. The constructor looks up the card's views once and attaches click
 * handlers that report the item with an action key: favorite, item, like or comments. The favorite
 * and like taps also trigger haptic feedback. The handlers read actualData when the click happens,
 * so each click reports whatever item the holder holds at that moment. refreshState fills the
 * views from whichever components the item carries. It hides the comments and duration views when
 * their component is absent.
 */
package com.elberex.discover.screens.list

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.color
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsCommentedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.TimeComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.discover.R_2
import io.noties.markwon.SpannableBuilder

class DiscoverComponentHolder(
    view: View,
    listener: OnComponentClickListener
) : ComponentHolder(view) {
    private val title = view.findViewById<TextView>(R_2.id.title)
    private val likes = view.findViewById<TextView>(R_2.id.likes)
    private val views = view.findViewById<TextView>(R_2.id.views)
    private val duration = view.findViewById<StatusTextView>(R_2.id.duration)
    private val isNew = view.findViewById<StatusTextView>(R_2.id.is_new)
    private val favorite = view.findViewById<View>(R_2.id.favorite)
    private val image = view.findViewById<ElberexImageComponentView>(R_2.id.image)
    private val comments = view.findViewById<TextView>(R_2.id.comments)
    /**
     * This is resolved once per holder from the application assembly and reused by both haptic tap
     * handlers.
     */
    private val hapticsService = BaseApp.application.assembly.getInstance(HapticsService::class.java)

    init {
        // Each status view gets its own string provider, built from this row's context.
        duration.setStringProvider(CommonResourcesStringProvider(itemView.context))
        isNew.setStringProvider(CommonResourcesStringProvider(itemView.context))
        favorite.setOnClickListener {
            hapticsService.trigger(itemView)
            listener.onComponentClick(actualData, "on_favorite_click")
        }
        itemView.setOnClickListener {
            listener.onComponentClick(actualData, "on_item_click")
        }
        likes.setOnClickListener {
            hapticsService.trigger(itemView)
            listener.onComponentClick(actualData, "on_like_click")
        }
        comments.setOnClickListener {
            listener.onComponentClick(actualData, "on_comments_click")
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // A missing component, or one of another type, yields null here and for the title.
        image.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // The favorite selected state follows the presence of IsFavoriteComponent. It is set again
        // with the same value further down.
        favorite.isSelected = IsFavoriteComponent in actualData
        actualData[LikeComponent::class.java]?.let { likeComponent ->
            likes.isSelected = likeComponent.liked.toBoolean()
            // The count is shown only when it is positive. For example, likes 5 shows "5", while 0
            // or null sets the text to null.
            likes.text = likeComponent.likes?.takeIf { it > 0 }?.toString()
        }
        actualData[ViewsComponent::class.java]?.let { viewComponent ->
            views.isSelected = viewComponent.viewed.toBoolean()
            // Unlike likes, the views count is shown even when it is 0.
            views.text = viewComponent.views.toString()
        }
        actualData[CommentsCountComponent::class.java]?.let { commentsComponent ->
            comments.visibility = View.VISIBLE
            // Selected marks that the item carries IsCommentedComponent, independent of the
            // counts.
            comments.isSelected = IsCommentedComponent in actualData
            // Without comments, show the "discuss" label only when there are no new comments either
            val commentsCount = commentsComponent.commentCount?.takeIf { it > 0 }?.toString()
                ?: string(R_2.string.common_discuss_text).takeIf { commentsComponent.newCommentsCount == 0 }
                ?: ""
            // Worked cases: commentCount 3 with 2 new gives "3 + 2". commentCount 0 with 0 new
            // gives the discuss label. commentCount 0 with 2 new gives " + 2" on an empty base.
            val count = commentsComponent.newCommentsCount
            comments.text = SpannableBuilder(commentsCount)
                .let {
                    // Only a positive new-comment count appends the suffix, tinted with the
                    // not_started color. Otherwise the base text is used unchanged.
                    if (count > 0) it.append(
                        " + $count",
                        ForegroundColorSpan(
                            color(R_2.color.not_started)
                        )
                    )
                    else it
                }.spannableStringBuilder()
        } ?: run {
            // With no comments component, the view is removed from layout instead of showing empty
            // text.
            comments.visibility = View.GONE
        }
        favorite.isSelected = IsFavoriteComponent in actualData
        // The "new" badge is shown or collapsed purely on whether IsNewComponent is present.
        isNew.setVisibility(if (IsNewComponent in actualData) View.VISIBLE else View.GONE)
        // The time string is shown verbatim. Without a TimeComponent, the duration view is
        // collapsed.
        actualData[TimeComponent::class.java]?.let { timeComponent ->
            duration.text = timeComponent.time
            duration.visibility = View.VISIBLE
        } ?: run {
            duration.visibility = View.GONE
        }
    }
}
