/*
 * Binds one comment row in a list: refreshState takes a ComponentData bag of optional components
 * and fills the author header, avatar, markdown message, date and the quoted-parent ("answer")
 * block from whichever components are present. The colours of the answer block depend on two
 * things: whether the parent is deleted, and whether the comment's type string is "self". A long
 * press on the message or content opens a popup built by setListener from menuOptions. Each chosen
 * item is routed to CommentOptionsListener. Tapping the answer block goes to
 * OnSelectedCommentListener.onAnswerClick.
 */
package com.elberex.core.screens.comments

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R_2
import com.elberex.core.drawable
import com.elberex.core.toMarkDownWithLinks
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsParentDeletedComponent
import com.elberex.core.data.ParentDataComponent
import com.elberex.core.data.ParentDescriptionComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.components.OnSelectedCommentListener
import com.elberex.core.view.CustomPopupMenuBuilder

/**
 * The caller supplies menuOptions as key strings; setListener only recognises "replay", "copy" and
 * "warn", and any other key adds no item.
 */
class CommentHolder(
    view: View,
    private val menuOptions: Array<String>,
    private val clickListener: OnComponentClickListener,
    private val onSelectedCommentListener: OnSelectedCommentListener,
    private val commentOptionsListener: CommentOptionsListener
) : ComponentHolder(view) {

    /**
     * image and name are nullable, so this holder works with layouts that lack them; every use
     * goes through ?. and is then skipped.
     */
    private val image: ElberexImageComponentView? = view.findViewById(R_2.id.image)
    private val name: TextView? = view.findViewById(R_2.id.name)
    private val message: TextView = view.findViewById(R_2.id.message)
    private val content: View = view.findViewById(R_2.id.content)

    private val answerLayout: ViewGroup = view.findViewById(R_2.id.answer_layout)
    private val answerName: TextView = view.findViewById(R_2.id.answer_name)
    private val answerText: TextView = view.findViewById(R_2.id.answer_text)
    private val answerIndicator: View = view.findViewById(R_2.id.answer_indicator)

    private val date: TextView = view.findViewById(R_2.id.date)

    // Hidden comments get no options popup
    private val longClickListener = View.OnLongClickListener { anchor ->
        if (actualData.contains(IsHidedComponent)) return@OnLongClickListener false
        setListener(actualData, anchor)
        true
    }

    override fun refreshState(actualData: ComponentData) {

        // With an empty menuOptions no long-click listener is ever attached. The options are fixed
        // per holder, so a recycled row never needs them cleared.
        if (menuOptions.isNotEmpty()) {
            this.message.setOnLongClickListener(longClickListener)
            this.content.setOnLongClickListener(longClickListener)
        }

        // A new listener is set on every bind, so it captures the data of the current bind rather
        // than a recycled row's old data.
        this.answerLayout.setOnClickListener {
            onSelectedCommentListener.onAnswerClick(actualData)
        }

        // There are four colour cases, from parent deleted (yes/no) and "self" (yes/no). Deleted
        // parents use the description/section colours; live parents use surface/headline or
        // secondary/headline. For example, a non-self comment whose parent is deleted gets a
        // description_text indicator and section_text for the answer texts and the name.
        if (actualData.contains(IsParentDeletedComponent)) {
            // A missing TypeStringComponent makes the safe cast yield null, which counts as not
            // "self".
            if ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "self") {
                this.answerIndicator.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R_2.color.description_text_light))
                this.answerName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.section_text_light
                    )
                )
                this.answerText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.section_text_light
                    )
                )
            } else {
                this.answerIndicator.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R_2.color.description_text))
                this.answerName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.section_text
                    )
                )
                this.answerText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.section_text
                    )
                )
                // Only the non-self branches recolour name; in the "self" branches it keeps
                // whatever colour it already had.
                this.name?.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.section_text
                    )
                )
            }
        } else {
            if ((actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "self") {
                this.answerIndicator.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R_2.color.surface))
                this.answerName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.headline_text_light
                    )
                )
                this.answerText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.headline_text_light
                    )
                )
            } else {
                this.answerIndicator.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R_2.color.secondary))
                this.answerName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.secondary
                    )
                )
                this.answerText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.headline_text
                    )
                )
                this.name?.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R_2.color.headline_text
                    )
                )
            }
        }

        // The header (name plus avatar) is only touched when the layout has an image view. Without
        // one, name is never filled or hidden here.
        this.image?.run {
            // If no ImageErrorComponent is present the placeholder becomes null, and it is
            // assigned before setImage.
            this.placeholder = (actualData.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.drawableRes?.let {
                drawable(
                    it
                )
            }
            this.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)
            // Only header comments show the author name and avatar. Others hide both with GONE and
            // clear the text, so a recycled row does not show a stale name.
            if (actualData.contains(IsHeaderComponent)) {
                this@CommentHolder.name?.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
                this@CommentHolder.name?.visibility = View.VISIBLE
                this.visibility = View.VISIBLE
            } else {
                this@CommentHolder.name?.text = null
                this@CommentHolder.name?.visibility = View.GONE
                this.visibility = View.GONE
            }
        }

        // Any IsNewComponent present fires a click callback during binding, and it fires again
        // each time this row is rebound.
        if ((actualData.data[IsNewComponent::class.java] as? IsNewComponent) != null)
            clickListener.onComponentClick(actualData)

        (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
            // Links in the message report back through the same click listener, tagged
            // "link_click" so the receiver can tell them from a plain click.
            message.toMarkDownWithLinks(it) { clickListener.onComponentClick(actualData, "link_click") }
            message.requestLayout()
        }


        // The date is always overwritten, becoming null when StringDateComponent is absent. The
        // message above is left as it was when DescriptionComponent is missing.
        this.date.text = (actualData.data[StringDateComponent::class.java] as? StringDateComponent)?.date
        // The answer block shows only with ParentDataComponent; when it is absent, answerName is
        // set to null and the block is GONE.
        this.answerLayout.visibility =
            if ((actualData.data[ParentDataComponent::class.java] as? ParentDataComponent) != null) View.VISIBLE else View.GONE

        this.answerName.text = (actualData.data[ParentDataComponent::class.java] as? ParentDataComponent)?.parentName
        this.answerText.text = (actualData.data[ParentDescriptionComponent::class.java] as? ParentDescriptionComponent)?.parentDescription
    }

    private fun setListener(actualData: ComponentData, anchor: View) {
        // The selection callback runs before the popup is built, so the listener already knows the
        // target comment when an item is tapped.
        onSelectedCommentListener.onCommentSelected(actualData)
        val onLongClickOptions = CustomPopupMenuBuilder()
            .setAnchorView(anchor)

        // Items appear in menuOptions order, and duplicates give duplicate items. For example,
        // ["copy", "warn"] yields Copy followed by Complain.
        menuOptions.forEach {
            when (it) {
                "replay" -> {
                    onLongClickOptions.addItem(
                        R_2.drawable.ic_replay,
                        itemView.context.getString(R_2.string.messages_reply_button)
                    ) {
                        commentOptionsListener.onClickReply()
                    }
                }
                "copy" -> {
                    onLongClickOptions.addItem(
                        R_2.drawable.ic_copy,
                        itemView.context.getString(R_2.string.common_copy_button)
                    ) {
                        commentOptionsListener.onClickCopy()
                    }
                }
                "warn" -> {
                    onLongClickOptions.addItem(
                        R_2.drawable.ic_popup_warn,
                        itemView.context.getString(R_2.string.common_ugc_complain)
                    ) {
                        (actualData.data[IdComponent::class.java] as? IdComponent)?.let {
                            commentOptionsListener.onComplainClick(it.id)
                        }
                    }
                }
            }
        }
        // The popup is built against the row's context at the moment of the long press, anchored
        // to whichever view was pressed.
        onLongClickOptions
            .build(this.itemView.context)
            .show()

    }

}
