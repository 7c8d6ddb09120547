/*
 * Row for a single OAuth provider. On each bind it shows the provider's image, with a placeholder
 * set, and the description as the button label. A tap anywhere on the row passes the bound item to
 * the listener.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.View

import com.elberex.authorization.R_2
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.ElberexButtonView

internal class AuthViewHolder(
    itemView: View,
    listener: OnComponentClickListener
) : ComponentHolder(itemView) {

    /**
     * Both views are looked up lazily, on first use during the first bind, and are reused after
     * that.
     */
    private val logo: ElberexImageComponentView by lazy {
        itemView.findViewById(R_2.id.logo)
    }
    private val oauth: ElberexButtonView by lazy {
        itemView.findViewById(R_2.id.oauth)
    }

    init {
        // Registered once per holder; actualData is read at tap time, so the row reports whichever
        // item it currently shows.
        itemView.setOnClickListener { listener.onComponentClick(actualData) }
    }

    override fun refreshState(actualData: ComponentData) {
        logo.setPlaceholderRes(R_2.drawable.ic_oauth)
        logo.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)

        // The label is set on every bind so a recycled row never shows the previous provider's
        // name when the description is missing or empty.
        oauth.text = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description ?: ""
    }
}
