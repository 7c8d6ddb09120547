/*
 * Binds one KeyValue row to a name label, a value label and an arrow icon, and sends taps on the
 * row to the presenter according to the row's type code. The click listener is set once in init
 * and reads the holder's actualData only when tapped, so it acts on whichever row was bound most
 * recently.
 */
package com.elberex.profile.screens.info.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.api.KeyValue
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class FormHolder(view: View, presenter: InfoPresenter) : ScreenViewHolder<KeyValue, InfoPresenter>(view, presenter) {
    init {
        view.setOnClickListener {
            // Codes outside 1 to 7 match no branch and a tap does nothing; codes 5 and 6 pass the
            // row's value, and code 7 passes its parentId.
            when (actualData.type) {
                1 -> presenter.onPhoneClick()
                2 -> presenter.onEmailClick()
                3 -> presenter.onEmptyPhoneClick()
                4 -> presenter.onEmptyEmailClick()
                5 -> presenter.onChiefEmailClick(actualData.value)
                6 -> presenter.onChiefPhoneClick(actualData.value)
                7 -> presenter.onGroupClick(actualData.parentId)
            }
        }
    }

    override fun refreshState(actualData: KeyValue) {
        itemView.findViewById<TextView>(R_2.id.name).apply {
            setText(actualData.key)
        }
        itemView.findViewById<TextView>(R_2.id.answer).apply {
            setText(actualData.value);
        }
        itemView.findViewById<ImageView>(R_2.id.arrow).apply {
            // Only type 7, whose tap calls onGroupClick, shows the arrow; GONE hides it for every
            // other type and takes it out of the layout.
            if (actualData.type == 7) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
}
