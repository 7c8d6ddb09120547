/*
 * Binds one sign-in option row from a ComponentData, filling in its title, its optional
 * description and its selected state. Tapping the row sends the data most recently bound to the
 * holder to the listener.
 */
package com.elberex.authorization.screens.login.multiple_login

import android.view.View
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.visible

class TypeAuthViewHolder(itemView: View, val listener: OnComponentClickListener) : ComponentHolder(itemView){

    private val titleView by lazy { itemView.findViewById<TextView>(R_2.id.title) }
    private val descriptionView by lazy { itemView.findViewById<TextView>(R_2.id.description) }

    init {
        itemView.setOnClickListener {
            // Uses the holder's actualData at click time, which must be a ComponentData.
            listener.onComponentClick(actualData as ComponentData)
        }
    }

    override fun refreshState(actualData: ComponentData) {

        val title = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // Without a TitleComponent the text is left as it was.
        title?.let { titleView.text = it }

        val description = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        if(description == null)
            // A missing description hides the view, and one that is present shows it again, so
            // recycled rows stay correct.
            descriptionView.gone()
        else{
            descriptionView.text = description
            descriptionView.visible()
        }

        // The row is selected only while its data contains IsSelectedComponent.
        itemView.isSelected = actualData.contains(IsSelectedComponent)
    }
}
