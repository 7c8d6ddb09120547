/*
 * Binds one row of the support list: its title, a placeholder image, an optional count badge and
 * an arrow shown for some item types. Clicks on the row go to the listener together with the model
 * the row was last bound to.
 */
package com.elberex.authorization.screens.common.holders

import android.view.View
import androidx.core.view.isVisible
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.screens.login_help.OnItemClickListener
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.CounterBadge
import com.elberex.commonresources.views.ElberexImageComponentView

class SupportItemHolder(view: View, clickListener: OnItemClickListener) :
    SupportItemTextHolder(view) {

    /**
     * Null until the first bind, so clicks before that are ignored; it always holds the latest
     * model, so a recycled row reports its current item.
     */
    private var actualData: SupportItemModel? = null

    init {
        view.setOnClickListener {
            actualData?.let {
                clickListener.onItemClick(it)
            }
        }
    }

    override fun bind(actualData: SupportItemModel) {
        val image = itemView.findViewById<ElberexImageComponentView>(R_2.id.image)
        val arrow = itemView.findViewById<View?>(R_2.id.arrow)
        val counter = itemView.findViewById<CounterBadge>(R_2.id.item_counter)

        this.actualData = actualData
        title.text = actualData.title
        image?.setPlaceholderRes(actualData.image)
        // Clears any image left from a previous binding, so only the placeholder shows.
        image.setImage(null as Image?)
        // A count of zero or less becomes null, which hides the badge. For a count of 3,
        // setCount(3) runs, and the badge's visibility then depends on that call's result being
        // non-null.
        val count = actualData.count.takeIf { it > 0 }
        counter.isVisible = count?.let { counter.setCount(count) } != null
        // Only chat, email and password items show the arrow
        val isArrowNeedToShow = when (actualData.type) {
            "chat", "email", "password" -> true
            else -> false
        }
        // The arrow is looked up as nullable, so a layout without an arrow view simply skips this
        // step.
        arrow?.isVisible = isArrowNeedToShow
    }
}
