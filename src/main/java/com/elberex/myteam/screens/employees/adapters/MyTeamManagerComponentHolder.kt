/*
 * Binds the manager header row. The avatar comes from the item's components, and the name text and
 * colour come from its TitleDescriptionComponent. Clicking the row forwards the bound item to the
 * presenter.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.components.setComponent
import com.elberex.core.view.image.ElberexImageView
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MyTeamManagerComponentHolder(
    view: View,
    presenter: EmployeesPresenter
) : ScreenViewHolder<ComponentData, EmployeesPresenter>(view, presenter) {

    /**
     * The views are looked up lazily on first use, normally during the first refreshState.
     */
    private val managerName by lazy { itemView.findViewById<TextView>(R.id.manager_name) }
    private val avatarImage by lazy { itemView.findViewById<ElberexImageView>(R.id.avatar_image) }

    init {
        itemView.setOnClickListener {
            (presenter as OnComponentClickListener).onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        avatarImage.setComponent(actualData)
        (actualData.data.get(TitleDescriptionComponent::class.java) as? TitleDescriptionComponent)?.let {
            managerName.text = it.title
            // descriptionColor is treated as a colour resource id. An invalid id makes getColor
            // throw Resources.NotFoundException.
            managerName.setTextColor(ContextCompat.getColor(itemView.context, it.descriptionColor))
        }
    }

}
