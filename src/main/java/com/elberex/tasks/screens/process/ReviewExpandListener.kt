/*
 * Switches a review's expand control label between a roll-up text when expanded and a read-full
 * text when collapsed, taking the strings from the screen's context.
 */
package com.elberex.tasks.screens.process

import android.widget.TextView

import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.tasks.R

internal class ReviewExpandListener(
    private val commentExpandView: TextView,
    private val screen: TaskProcessScreen,
) : ExpandableTextView.OnExpandListener {
    override fun onExpand(textView: TextView, isExpanded: Boolean) {
        commentExpandView.text = if (isExpanded) {
            screen.context.getString(R.string.common_roll_up_button)
        } else {
            screen.context.getString(R.string.common_review_read_full_button)
        }
    }
}
