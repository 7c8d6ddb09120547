/*
 * Binds a category header row in the answers list by showing its title and a status marker. The
 * marker is taken from the first status material, and the expand control stays hidden.
 */
package com.elberex.myteam.screens.answers.adapter

import android.view.View
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.myteam.MyTeamResources

class AnswerCategoryHolder(itemView: View) : ComponentHolder(itemView) {
    private val title: StatusTextView = itemView.findViewById(MyTeamResources.id.title)

    init {
        // The adapter already places each category's items right after its header, so there is
        // nothing to expand.
        itemView.findViewById<View>(MyTeamResources.id.expand).visibility = View.GONE
    }

    override fun refreshState(data: ComponentData) {
        // If the status component is missing or its list is empty, null is passed to setStatus.
        title.setStatus((data.data[StatusComponent::class.java] as? StatusComponent)?.statusMaterials?.firstOrNull())
        title.text = (data.data[TitleComponent::class.java] as? TitleComponent)?.title
    }
}
