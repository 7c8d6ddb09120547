/*
 * Shows one option of a single-choice item: the view inflates item_mcq into itself, keeps its
 * title, and setData fills that title from a ComponentData map keyed by component class.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.StringOptionComponent
import com.elberex.myteam.MyTeamResources

class StringOptionComponentView : FrameLayout {

    private val title: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, MyTeamResources.layout.item_mcq, this)
        title = findViewById(MyTeamResources.id.title)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, MyTeamResources.layout.item_mcq, this)
        title = findViewById(MyTeamResources.id.title)
    }

    /**
     * Without a StringOptionComponent or its option the title keeps its old text, but isSelected
     * is always reset, true only when an IsSelectedComponent entry is present.
     */
    fun setData(data: ComponentData) {
        (data.data[StringOptionComponent::class.java] as? StringOptionComponent)?.option?.let {
            title.text = it
        }
        title.isSelected = (data.data[IsSelectedComponent::class.java] as? IsSelectedComponent) != null
    }

}
