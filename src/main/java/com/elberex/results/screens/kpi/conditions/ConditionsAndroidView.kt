/*
 * Android view for the conditions dialog: it inflates the dialog layout, sets the toolbar title
 * and close icon when bound, and renders a conditions string as markdown into a text view that is
 * declared nullable.
 */
package com.elberex.results.screens.kpi.conditions

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.core.bind
import com.elberex.core.toMarkDown
import com.elberex.results.R_2
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

class ConditionsAndroidView @Inject constructor() : AndroidView<ConditionsPresenter>() {

    override fun getLayoutId(): Int = R_2.layout.dialog_conditions

    private val conditionsView: TextView? by bind(R_2.id.conditions)
    private val toolbar: Toolbar by bind(R_2.id.custom_toolbar)

    override fun bindView(view: View) {
        with(toolbar) {
            setTitle(R_2.string.giftstore_rating_conditions_label)
            setNavigationIcon(R_2.drawable.ic_close)
        }
    }

    fun showConditions(conditions: String) {
        // With the null-aware call, nothing is rendered when the conditions view is null.
        conditionsView?.toMarkDown(conditions)
    }
}
