/*
 * Presentation view for HTML content that changes only how the screen title is chosen.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.core.R_2
import com.elberex.core.screens.presentation.PresentationAndroidView
import com.elberex.core.string

class HtmlAndroidView : PresentationAndroidView<HtmlAndroidView, HtmlPresenter>() {
    override fun setTitle(title: String?) {
        // A null title falls back to the localized interactive presentation text resource.
        if (title == null) {
            super.setTitle(context.string(R_2.string.learn_course_interactive_presentation_text))
        } else {
            super.setTitle(title)
        }
    }
}
