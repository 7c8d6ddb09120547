/*
 * Shows a title, a coloured description and a date from the matching components in a
 * ComponentData. Every constructor adds the layout as a child. When a component is missing, its
 * views keep whatever they showed last.
 */
package com.elberex.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleDescriptionComponent

class TitleDescriptionComponentView : FrameLayout {
    private val title by lazy { findViewById<TextView>(R_2.id.title) }
    private val description by lazy { findViewById<TextView>(R_2.id.description) }
    private val date by lazy { findViewById<TextView>(R_2.id.date) }

    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init(){
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        // addView then gives it this FrameLayout's default layout params.
        addView(inflate(context, R_2.layout.title_description_component_layout, null))
    }

    @SuppressLint("SetTextI18n")
    fun setComponent(component: ComponentData) {
        val dataTitle = component.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent
        if (dataTitle != null) {
            title.text = dataTitle.title
            description.text = dataTitle.description
            // descriptionColor is treated as a color resource id and resolved against this view's
            // context.
            description.setTextColor(ContextCompat.getColor(context, dataTitle.descriptionColor))
            // An empty description is hidden instead of leaving a blank line. The date below
            // follows the same rule.
            description.isVisible = dataTitle.description.isNotEmpty()
        }
        val dataDate= component.data[StringDateComponent::class.java] as? StringDateComponent
        if (dataDate != null) {
            date.text = dataDate.date
            date.isVisible = dataDate.date.isNotEmpty()
        }
    }
}
