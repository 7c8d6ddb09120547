/*
 * Binds a list row that shows a title and an optional subtitle, both read from the components in
 * the item's ComponentData map.
 */
package com.elberex.authorization.screens.login

import android.view.View
import android.widget.TextView

import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.gone
import com.elberex.core.visible

internal class TitleViewHolder(
    itemView: View
) : ComponentHolder(itemView) {

    private val title = itemView.findViewById<TextView>(R_2.id.title)
    private val description = itemView.findViewById<TextView>(R_2.id.subtitle)

    override fun refreshState(actualData: ComponentData) {
        val titleComponent = actualData.data[TitleComponent::class.java] as? TitleComponent
        // The title is written only when a TitleComponent with a non-null title is present;
        // otherwise the text view keeps whatever it held before.
        titleComponent?.title?.let { title.text = it }

        val descriptionComponent = actualData.data[DescriptionComponent::class.java] as? DescriptionComponent
        val descriptionText = descriptionComponent?.description
        // A null or empty description hides the subtitle: "" gives gone, and "Sign in" makes it
        // visible with that text.
        if (descriptionText.isNullOrEmpty()) {
            description.gone()
        } else {
            description.visible()
            description.text = descriptionText
        }
    }
}
