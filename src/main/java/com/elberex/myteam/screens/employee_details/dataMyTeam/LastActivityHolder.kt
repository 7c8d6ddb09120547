/*
 * Shows the employee's last-active text in a single widget row, taken from the widget's data.
 */
package com.elberex.myteam.screens.employee_details.dataMyTeam

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.LastActiveData
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class LastActivityHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
    ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    /**
     * Looked up lazily on first use rather than when the holder is constructed.
     */
    private val widgetTitle: TextView by lazy {
        itemView.findViewById<TextView>(R_2.id.widget_title)
    }

    override fun refreshState(actualData: Widget?) {
        // Binding expects the widget's data to be LastActiveData. The title shows its lastActive
        // text as is.
        val data = actualData?.data as LastActiveData
        widgetTitle.text = data.lastActive
    }
}
