/*
 * Holds one list row that shows a material item view. refreshState pushes the bound ComponentData
 * into that view, and a tap anywhere on the row sends the holder's current data to the click
 * listener.
 */
package com.elberex.profile.screens.deadline_content.adapter

import android.view.View

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.MaterialListItemComponentView

class DeadlineContentHolder(

    view: View,

    private val onComponentClickListener: OnComponentClickListener

) : ComponentHolder(view) {

    private val materialView = itemView.findViewById<MaterialListItemComponentView>(
        R_2.id.material_view
    )

    init {

        itemView.setOnClickListener {
            // actualData is read when the tap happens, not when the listener is set, so a reused
            // holder reports the data it was last bound to; the cast throws if that value is not a
            // ComponentData.
            onComponentClickListener.onComponentClick(actualData as ComponentData)
        }

    }

    override fun refreshState(actualData: ComponentData) {

        materialView.setMaterial(actualData)
    }


}
