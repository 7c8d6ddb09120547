/*
 * Shows a rating's rules. The toolbar gets its title, close icon and click handler when the view
 * is bound. The presenter later pushes the loaded markdown text into showConditions. Both the
 * toolbar button and the markdown callback go to the presenter's close handler.
 */
package com.elberex.rating.screens.conditions

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.core.bind
import com.elberex.core.toMarkDown
import com.elberex.rating.R_2
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

/**
 * The rules of a rating as markdown under a toolbar with a close button.
 */
open class ConditionsView @Inject constructor() : AndroidView<ConditionsPresenter>() {

    private val toolbar: Toolbar by bind(R_2.id.custom_toolbar)
    private val conditions: TextView by bind(R_2.id.conditions)

    override fun getLayoutId(): Int = R_2.layout.dialog_rating_conditions

    override fun bindView(view: View) {
        toolbar.setTitle(R_2.string.achievements_rating_conditions_label)
        toolbar.setNavigationIcon(R_2.drawable.ic_close)
        toolbar.setNavigationOnClickListener { presenter.onCloseClick() }
    }

    fun showConditions(text: String) {
        // The second argument hands toMarkDown the same close handler that the toolbar uses.
        conditions.toMarkDown(text) { presenter.onCloseClick() }
    }
}
