/*
 * Binds a clickable text button in a component list. The click handler forwards the holder's
 * current actualData to the listener when it is not null. refreshState sets the label from the
 * ButtonComponent and picks the text color from the IndicatorComponent status.
 */
package com.elberex.core.view.adapters.component_holders

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.color
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class TextBtnHolder(val view: View, clickListener: OnComponentClickListener) : ComponentHolder(view) {
    private val textBtn: TextView by lazy { view.findViewById(R_2.id.text_btn) }

    init {
        textBtn.setOnClickListener {
            // actualData is read when the click happens, not when the listener is set, so a click
            // before any data is set sends nothing.
            actualData?.let { clickListener.onComponentClick(it) }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data[ButtonComponent::class.java] as? ButtonComponent)?.let {
            // A null text keeps whatever label the view already shows.
            it.text?.let { textBtn.text = it }
        }
        // A missing indicator or status falls back to the headline color
        when ((actualData.data[IndicatorComponent::class.java] as? IndicatorComponent)?.status) {
            TYPE_BTN_POSITIVE ->
                textBtn.setTextColor(color(view.context, R_2.color.secondary))
            TYPE_BTN_NEGATIVE ->
                textBtn.setTextColor(color(view.context, R_2.color.wrong))
            TYPE_BTN_LOCKED ->
                textBtn.setTextColor(color(view.context, R_2.color.blackTransparent40))
            else ->
                textBtn.setTextColor(color(view.context, R_2.color.headline_text))
        }
    }

    companion object {
        /**
         * These strings are matched exactly against IndicatorComponent.status in refreshState, so
         * any other value, including a different case, gets the headline color.
         */
        const val TYPE_BTN_POSITIVE = "positive"
        const val TYPE_BTN_NEGATIVE = "negative"
        const val TYPE_BTN_LOCKED = "locked"
    }
}
