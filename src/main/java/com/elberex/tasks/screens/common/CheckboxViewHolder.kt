/*
 * Binds one choice item to a checkbox. refreshState draws the title, checked and enabled state
 * from the item's components. User toggles add or remove IsCheckedComponent on the bound data and
 * pass that data to the listener.
 */
package com.elberex.tasks.screens.common

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elberex.commonresources.views.ElberexCheckBox
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsDisabledComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.tasks.R

class CheckboxViewHolder constructor(
    view: View,
    val listener: (ComponentData) -> Unit,
) : ComponentHolder(view) {

    private val checkbox = itemView.findViewById<ElberexCheckBox>(R.id.checkbox)

    init {
        // The listener fires only when the tap makes the data differ from the new state, so when
        // refreshState sets isChecked to match the data, no callback follows.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (actualData.data[IsCheckedComponent::class.java] !is IsCheckedComponent) {
                    actualData += IsCheckedComponent
                    listener(actualData)
                }
            } else {
                if (actualData.data[IsCheckedComponent::class.java] is IsCheckedComponent) {
                    actualData -= IsCheckedComponent
                    listener(actualData)
                }
            }

            // Clears focus from whichever view holds it in the hosting activity, and does nothing
            // when the context is not an AppCompatActivity.
            val activity = itemView.context as? AppCompatActivity
            activity?.currentFocus?.clearFocus()
        }
    }

    override fun refreshState(actualData: ComponentData) {
        checkbox.setText((actualData.data[TitleComponent::class.java] as? TitleComponent)?.title)
        checkbox.isChecked = actualData.data[IsCheckedComponent::class.java] is IsCheckedComponent
        checkbox.isEnabled = actualData.data[IsDisabledComponent::class.java] !is IsDisabledComponent
    }

}
