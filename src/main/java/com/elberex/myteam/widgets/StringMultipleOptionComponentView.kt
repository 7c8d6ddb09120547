/*
 * Shows one option of a multiple-choice item: the view inflates the multiple-choice row layout
 * into itself and keeps its title, which setData fills from a ComponentData map keyed by component
 * class.
 */
package com.elberex.myteam.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.StringMultipleOptionComponent
import com.elberex.myteam.MyTeamResources

class StringMultipleOptionComponentView : FrameLayout {

    private val title: TextView

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, MyTeamResources.layout.item_mcq_multiple, this)
        title = findViewById(MyTeamResources.id.title)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, MyTeamResources.layout.item_mcq_multiple, this)
        title = findViewById(MyTeamResources.id.title)
    }

    /**
     * The title text changes only when the map holds a StringMultipleOptionComponent with a
     * non-null option, so otherwise the previous text stays, while the selected state is
     * recomputed on every call from whether an IsSelectedComponent entry exists.
     */
    fun setData(data: ComponentData) {
        (data.data[StringMultipleOptionComponent::class.java] as? StringMultipleOptionComponent)?.option?.let {
            title.text = it
        }
        title.isSelected =
            (data.data[IsSelectedComponent::class.java] as? IsSelectedComponent) != null
    }

}
