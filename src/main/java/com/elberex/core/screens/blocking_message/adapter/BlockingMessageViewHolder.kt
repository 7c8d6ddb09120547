/*
 * Binds one blocking message, held in a component map keyed by class, to a row: an optional image,
 * a category badge, an "n of m" counter, a description rendered as HTML or markdown, and a confirm
 * button. Views are looked up once when the holder is built. refreshState reads the components on
 * each bind and works out the row's 1-based position from the adapter position. Tapping the button
 * sends UNBLOCK_MESSAGE and then NEXT_MESSAGE or CLOSE_SCREEN to the click listener. Link taps in
 * the text go to the deeplink listener, with a flag that marks the last message.
 */
package com.elberex.core.screens.blocking_message.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsHtmlHandlingNeeded
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.toHtml
import com.elberex.core.toMarkDown
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.ElberexButtonView
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BlockingMessageViewHolder(itemView: View,
                                val clickListener: OnComponentClickListener,
                                val deeplinkClickListener: OnDeeplinkClickListener) : ComponentHolder(itemView) {

    private val deepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)
    private val status: StatusTextView = itemView.findViewById(R_2.id.status)
    private val countMessage: StatusTextView = itemView.findViewById(R_2.id.count_message)
    private val image: ElberexImageComponentView = itemView.findViewById(R_2.id.image)
    private val imageRatio: ViewGroup = itemView.findViewById(R_2.id.image_ratio)
    private val textMessage: TextView = itemView.findViewById(R_2.id.text_message)
    private val okButton: ElberexButtonView = itemView.findViewById(R_2.id.ok)
    private val bottomSHeet: ViewGroup = itemView.findViewById(R_2.id.bottom_sheet)

    init {
        status.setStringProvider(CommonResourcesStringProvider(itemView.context))
        countMessage.setStringProvider(CommonResourcesStringProvider(itemView.context))
        // The sheet opens expanded, and skipCollapsed keeps a hide from stopping at the collapsed
        // state.
        LockBottomSheetBehavior.from(bottomSHeet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            isHideable = true
            skipCollapsed = true
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // The position is 1-based: adapter position 0 gives 1, so the first message counts as "1
        // of count".
        val position = absoluteAdapterPosition + 1
        // A missing count component counts as 0. That hides the counter, and because position is
        // at least 1, the button then closes the screen.
        val count = (actualData.data[IsNewCountComponent::class.java] as? IsNewCountComponent)?.count
                ?: 0
        if ((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image?.hasAnySize() == true) {
            imageRatio.visibility = View.VISIBLE
            image.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        } else {
            imageRatio.visibility = View.GONE
        }
        status.setStatus(StatusMaterial.NEW)
        status.text = (actualData.data[CategoryComponent::class.java] as? CategoryComponent)?.category

        // The counter shows only when there are at least two messages.
        if (count > 1) {
            countMessage.visibility = View.VISIBLE
            countMessage.setStatus(StatusMaterial.CHECKED_NOT_ACTIVE)
            val content = itemView.context.resources.getString(R_2.string.common_d_from_d_text)
            // The format string takes the position first and then the count, for example 2 and 3.
            val text = String.format(content, position, count)
            countMessage.text = text
        } else {
            countMessage.visibility = View.GONE
        }

        // The HTML path is chosen only by whether the IsHtmlHandlingNeeded component is present;
        // nothing inside it is read.
        if ((actualData.data[IsHtmlHandlingNeeded::class.java] as? IsHtmlHandlingNeeded) != null) {
            val description = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.toHtml() ?: ""
            deepLinkHandler.handle(textMessage, description) {
                // The flag is true only on the last message, for example position 3 of count 3.
                deeplinkClickListener.onDeeplinkClick(actualData, position == count)
            }
        } else {
            val description = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description ?: ""
            textMessage.toMarkDown(description) {
                deeplinkClickListener.onDeeplinkClick(actualData, position == count)
            }
        }

        okButton.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        okButton.setOnClickListener {
            clickListener.onComponentClick(actualData, "UNBLOCK_MESSAGE")
            // Position is captured at bind time. With 2 of 3 the button sends NEXT_MESSAGE, and
            // with 3 of 3 it sends CLOSE_SCREEN, in both cases after UNBLOCK_MESSAGE.
            if (position < count) {
                clickListener.onComponentClick(actualData, "NEXT_MESSAGE")
            } else {
                clickListener.onComponentClick(actualData, "CLOSE_SCREEN")
            }
        }
    }
}
