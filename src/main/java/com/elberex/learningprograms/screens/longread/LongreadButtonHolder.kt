/*
 * Shows a page item's next-page hint and button label, and reports button taps to the listener
 * with ACTION_BTN_CLICK. The two views are looked up lazily on first use. refreshState rebinds
 * both views from the item's InfoComponent and ButtonComponent.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.screens.longread.LongreadPageAdapter.Companion.ACTION_BTN_CLICK

class LongreadButtonHolder(
    view: View,
    listener: OnComponentClickListener
) : ComponentHolder(view) {

    private val nextText by lazy { view.findViewById<AppCompatTextView>(R.id.next_text) }
    private val nextBtn by lazy { view.findViewById<ElberexButtonView>(R.id.next_btn) }

    init {
        nextBtn.setOnClickListener {
            // actualData is the item bound most recently, so a tap before any binding does
            // nothing.
            actualData?.let { listener.onComponentClick(it, ACTION_BTN_CLICK) }
        }
    }

    override fun refreshState(actualData: ComponentData?) {
        // The hint hides when there is no InfoComponent or its info is null. The last page built
        // by mapPages has no InfoComponent, so its hint stays hidden.
        actualData?.data?.get(InfoComponent::class.java)
            ?.let { it as? InfoComponent }
            ?.info
            ?.let {
                nextText.text = it
                visible(nextText)
            } ?: gone(nextText)
        // With no ButtonComponent the label is set to null.
        nextBtn.text = actualData?.data
            ?.get(ButtonComponent::class.java)
            ?.let { it as? ButtonComponent }
            ?.text
    }
}
