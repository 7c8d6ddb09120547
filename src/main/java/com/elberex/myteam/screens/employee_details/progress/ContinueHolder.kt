/*
 * Binds one list row to a Widget whose data is cast to ContinueData. The row shows an image, the
 * widget name as the title and the item name as the description. A tap sends the same item to the
 * presenter. Views are looked up lazily, the first time they are used.
 */
package com.elberex.myteam.screens.employee_details.progress

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ContinueHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
	ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

	private val image by lazy { itemView.findViewById<ElberexImageComponentView>(R_2.id.image) }
	private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }
	private val description by lazy { itemView.findViewById<TextView>(R_2.id.description) }

	init {
		// The lambda reads actualData when the click happens, not when the listener is set, so it
		// reports the item that was bound at that moment. The presenter must implement WidgetClick
		// or the cast throws.
		itemView.setOnClickListener {
			(presenter as WidgetClick).onWidgetClick("continue_learning", (actualData.data as ContinueData).id, actualData.data as ContinueData)
		}
	}

	override fun refreshState(actualData: Widget) {
		val data = actualData.data as ContinueData
		// The wide image is used only when it is non-null and hasAnySize() is true; otherwise this
		// falls back to data.image.
		val imageWide = if (data.imageWide?.hasAnySize() == true) data.imageWide else data.image
		// The placeholder is set again on every bind, before setImage is called.
		image.placeholder =
			ContextCompat.getDrawable(
				itemView.context,
				R_2.drawable.ic_stub_material_component
			)
		image.setImage(imageWide)
		title.text = actualData.name
		description.text = data.name
	}
}
