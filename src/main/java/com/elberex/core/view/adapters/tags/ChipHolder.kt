/*
 * Binds one tag chip, showing either a "more" label or the tag's title. A click gives haptic
 * feedback and then hands the bound data to the presenter's onTagClick.
 */
package com.elberex.core.view.adapters.tags

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.services.haptics.HapticsService
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class ChipHolder<P>(view: View, presenter: P) :
    ScreenViewHolder<ComponentData, P>(view, presenter)
        where P : Presenter<*, *, *, *>, P : ChipListener {

    private val tagsTitle: TextView = itemView.findViewById(R_2.id.tags_title)

    /**
     * Looked up from the application's assembly at construction; the !! throws if getApplication
     * returns null.
     */
    private val hapticsService = BaseApp.getApplication()!!
        .assembly.getInstance(HapticsService::class.java)

    override fun refreshState(actualData: ComponentData) {
        // IsMoreComponent is checked first, so it wins over a TagComponent; if neither is present
        // the title becomes empty.
        if (actualData.data[IsMoreComponent::class.java] is IsMoreComponent) {
            tagsTitle.setText(R_2.string.common_more_dots_text)
        } else {
            val component = actualData.data[TagComponent::class.java] as? TagComponent
            val tagTitle = component?.tagTitle ?: ""
            tagsTitle.text = tagTitle
        }
    }

    init {
        // actualData is read when the click happens, so the presenter receives whatever was bound
        // last.
        itemView.setOnClickListener {
            hapticsService.trigger(it)
            presenter.onTagClick(actualData)
        }
    }
}
