/*
 * Binds one choice item to a radio button. refreshState draws its title, checked and enabled state
 * from the item's components. A tap that checks an item whose data is not yet checked is passed to
 * the listener.
 */
package com.elberex.tasks.screens.common

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elberex.commonresources.views.ElberexRadioButton
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsDisabledComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.tasks.R

class RadiobuttonViewHolder constructor(
    view: View,
    val listener: (ComponentData) -> Unit,
) : ComponentHolder(view) {

    private val radiobutton = itemView.findViewById<ElberexRadioButton>(R.id.radiobutton)

    init {
        radiobutton.setOnCheckedChangeListener { _, isChecked ->
            if (actualData.data[IsCheckedComponent::class.java] !is IsCheckedComponent) {
                if (isChecked) {
                    listener(actualData)
                }
            }

            val activity = itemView.context as? AppCompatActivity
            activity?.currentFocus?.clearFocus()
        }
    }

    override fun refreshState(actualData: ComponentData) {
        radiobutton.setText((actualData.data[TitleComponent::class.java] as? TitleComponent)?.title)
        // Assigns isChecked only when it differs from whether the data holds IsCheckedComponent.
        if (radiobutton.isChecked != (actualData.data[IsCheckedComponent::class.java] is IsCheckedComponent))
            radiobutton.isChecked = actualData.data[IsCheckedComponent::class.java] is IsCheckedComponent
        radiobutton.isEnabled = actualData.data[IsDisabledComponent::class.java] !is IsDisabledComponent
    }

}
