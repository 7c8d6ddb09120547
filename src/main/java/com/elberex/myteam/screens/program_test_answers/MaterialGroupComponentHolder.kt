/*
 * Binds a group header row in the test-answers list. It sets the title and a status badge on a
 * StatusTextView from a ComponentData, and hides the expand control so groups show as flat
 * headers.
 */
package com.elberex.myteam.screens.program_test_answers

import android.view.View
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.providers.CommonResourcesStringProvider

class MaterialGroupComponentHolder(view: View) : ComponentHolder(view) {
    private val title: StatusTextView = view.findViewById(R_2.id.title)

    init {
        // The string provider is set once at creation, before any refreshState call can set a
        // status.
        title.setStringProvider(CommonResourcesStringProvider(itemView.context))
        itemView.findViewById<View>(R_2.id.expand).visibility = View.GONE
    }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.let { title.text = it.title }
        (actualData.data[StatusComponent::class.java] as? StatusComponent)?.let {
            // Only the first status is shown; an empty list passes null.
            title.setStatus(it.statusMaterials.firstOrNull())
        }
    }
}
