/*
 * Shows one message for an OfflineWidget, chosen by its reason code. Any other Widget type leaves
 * the title unchanged.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.string
import com.elberex.core.view.results_widget.OfflineWidget
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class OfflineHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
	ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

	private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }

	override fun refreshState(actualData: Widget) {
		if (actualData is OfflineWidget) {
			// Only codes 0 and 1 set the text. Any other reason keeps the text the view already
			// showed.
			when (actualData.reason) {
				0 -> {
					title.text = string(R_2.string.dashboard_no_internet_error_text)
				}
				1 -> {
					title.text = string(R_2.string.dashboard_no_widgets_error_text)
				}
			}
		}
	}
}
