/*
 * Shows one key/value row of an employee profile and turns a click on the row into a presenter
 * call chosen by the row's numeric type. The click handler is set once in init and reads the
 * holder's current actualData, so a recycled holder acts on whichever row it last bound.
 */
package com.elberex.myteam.screens.employee_details.dataMyTeam

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.api.KeyValue
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class FormHolder(view: View, presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
    ScreenViewHolder<KeyValue, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    val name: TextView = itemView.findViewById(R_2.id.name)
    val answer: TextView = itemView.findViewById(R_2.id.answer)
    val arrow: ImageView = itemView.findViewById(R_2.id.arrow)

    init {
        // Types 1, 2, 5 and 6 pass the row's value, 3 and 4 pass nothing, and 7 passes parentId
        // instead. A click on a row of any other type does nothing.
        view.setOnClickListener {
            when (actualData.type) {
                1 -> presenter.onPhoneClick(actualData.value)
                2 -> presenter.onEmailClick(actualData.value)
                3 -> presenter.onEmptyPhoneClick()
                4 -> presenter.onEmptyEmailClick()
                5 -> presenter.onChiefEmailClick(actualData.value)
                6 -> presenter.onChiefPhoneClick(actualData.value)
                7 -> presenter.onGroupClick(actualData.parentId)
            }
        }
    }

    override fun refreshState(actualData: KeyValue) {
        name.text = actualData.key
        answer.text = actualData.value
        // only group entries (type 7) are clickable through to another screen
        if (actualData.type == 7) {
            arrow.visible()
        } else {
            arrow.gone()
        }
    }

}
