/*
 * Shows the item's TagComponent text, such as "page 2 of 3", in info_tag, and hides the view when
 * there is no tag or its title is null.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.learning_programs.R

class LongreadTitleHolder(
    view: View
) : ComponentHolder(view) {

    private val infoTag by lazy { view.findViewById<AppCompatTextView>(R.id.info_tag) }

    override fun refreshState(actualData: ComponentData?) {
        actualData?.data?.get(TagComponent::class.java)
            ?.let { it as? TagComponent }
            ?.tagTitle
            ?.let {
                infoTag.text = it
                visible(infoTag)
            } ?: gone(infoTag)
    }
}
