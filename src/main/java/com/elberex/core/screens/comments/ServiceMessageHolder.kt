/*
 * Binds one comment-list item into a row that shows a status-styled message over a colored
 * background. refreshState looks up the status, title and color entries in the item's data map by
 * class, and a missing or mistyped entry becomes null through the safe casts. It then pushes each
 * value into the message view and the background view.
 */
package com.elberex.core.screens.comments

import android.view.View
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.data.ColorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.providers.CommonResourcesStringProvider

class ServiceMessageHolder(view: View) : ComponentHolder(view) {

    private val message = view.findViewById<StatusTextView>(R_2.id.title)
    private val background = view.findViewById<View>(R_2.id.background)

    override fun refreshState(actualData: ComponentData) {
        // The row is made visible on every refresh, whatever the data contains.
        itemView.visibility = View.VISIBLE

        message?.setStringProvider(CommonResourcesStringProvider(itemView.context))

        // Only the first status material is used, and an empty list or a missing status component
        // passes null.
        message?.setStatus(
            (actualData.getData()[StatusComponent::class.java] as? StatusComponent)
                ?.getStatusMaterials()
                ?.firstOrNull()
        )

        message?.text = (actualData.getData()[TitleComponent::class.java] as? TitleComponent)?.getTitle()

        // getColor() is a color resource id resolved against the row's context; with no color
        // component, 0 is passed, which is a fully transparent ARGB value.
        background.setBackgroundColor(
            (actualData.getData()[ColorComponent::class.java] as? ColorComponent)
                ?.let {
                    ContextCompat.getColor(itemView.context, it.getColor())
                } ?: 0
        )
    }
}
