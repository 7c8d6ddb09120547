/*
 * Shows one survey answer option as a radio button, with an optional progress bar and description.
 * refreshState reads the components on each ComponentData: selection sets the checked state, a
 * lock disables the button and swaps its tint, and a checked marker reveals the progress and
 * description. Taps give haptic feedback and pass the bound data to the click listener.
 */
package com.elberex.message_chat.screens.news_feed.adapter

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.CompoundButtonCompat
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.color
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.haptics.HapticsService
import com.elberex.message_chat.R

class FeedSurveyHolder(view: View, clickListener: OnComponentClickListener) :
    ComponentHolder(view) {

    private val hapticsService =
        BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)
    private val radio = itemView.findViewById<AppCompatRadioButton>(R.id.radio)
    private val progressView = itemView.findViewById<ProgressBar>(R.id.progress)
    private val progressStub = itemView.findViewById<View>(R.id.progress_stub)
    private val progressLayout = itemView.findViewById<View>(R.id.progress_layout)
    private val info = itemView.findViewById<TextView>(R.id.info)
    /**
     * Tint used once the option is locked; the selector resource chooses its colours per state.
     */
    private val answeredColorStateList =
        ContextCompat.getColorStateList(itemView.context, R.color.selector_survey_option_tint)
    /**
     * Tint for options that are still open: it has a single entry, the unchecked state, mapped to
     * the additional colour.
     */
    private val availableColorStateList =
        ColorStateList(
            arrayOf(
                intArrayOf(
                    -android.R.attr.state_checked
                )
            ),
            intArrayOf(
                (itemView.context.color(R.color.additional)))
        )

    init {
        // The lambda reads the holder's actualData when the tap happens rather than capturing a
        // value at construction.
        radio.setOnClickListener {
            hapticsService.trigger(itemView)
            clickListener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        radio.isChecked = actualData.contains(IsSelectedComponent)
        radio.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        (actualData.data[ProgressComponent::class.java] as? ProgressComponent)?.apply {
            // A zero or negative count shows the stub instead of the bar; for example, a count of
            // 3 with a max of 10 fills the bar to 30 percent.
            if (count.toInt() > 0) {
                progressView.isVisible = true
                progressStub.isVisible = false
                // The max is set first: ProgressBar clamps progress to the max it has at the time.
                val max = max.toInt()
                progressView.max = max
                progressView.progress = count.toInt()
            } else {
                progressStub.isVisible = true
                progressView.isVisible = false
            }
        }
        info.text = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        // IsLockComponent both disables the radio and selects the answered tint; without it the
        // radio stays clickable and uses the available tint.
        radio.isEnabled = !actualData.contains(IsLockComponent)
        if (actualData.contains(IsLockComponent))
            CompoundButtonCompat.setButtonTintList(radio, answeredColorStateList)
        else
            CompoundButtonCompat.setButtonTintList(radio, availableColorStateList)
        // Progress and description appear only for data marked with IsCheckedComponent, whether or
        // not this option is the selected one.
        if (actualData.contains(IsCheckedComponent)) {
            progressLayout.isVisible = true
            info.isVisible = true
        } else {
            progressLayout.isVisible = false
            info.isVisible = false
        }
    }
}
