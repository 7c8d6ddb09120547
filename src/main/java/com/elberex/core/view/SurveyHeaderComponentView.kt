/*
 * Renders a survey header from a ComponentData. setData reads optional components out of its
 * class-keyed map and fills a title, a date line and an error state in a layout that each
 * constructor inflates. Missing components do not fail: they leave the title empty or drop the
 * date.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent

class SurveyHeaderComponentView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.item_survey_answers_header_component_holder, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        View.inflate(context, R.layout.item_survey_answers_header_component_holder, this)
    }

    /**
     * Lazy, so these lookups run on first use in setData, after the constructor has inflated the
     * layout.
     */
    private val onErrorContainer by lazy { findViewById<View>(R.id.on_error_container) }
    private val surveyTitle by lazy { findViewById<TextView>(R.id.survey_title) }
    private val surveyTitleTop by lazy { findViewById<TextView>(R.id.survey_title_top) }
    private val surveyDate by lazy { findViewById<TextView>(R.id.survey_date) }

    fun setData(data: ComponentData) {
        // A missing entry, or one that is not a TitleComponent, gives null, which empties both
        // title views.
        val title = (data.data[TitleComponent::class.java] as? TitleComponent)?.title
        surveyTitle.text = title
        surveyTitleTop.text = title
        // The title is written to two views, and only one of the top title and the error container
        // is shown at a time.
        if (data.contains(IsErrorComponent)) {
            onErrorContainer.visible()
            surveyTitleTop.gone()
        } else {
            onErrorContainer.gone()
            surveyTitleTop.visible()
        }

        val sb = StringBuilder()
        sb.append(string(context, R.string.myteam_passed_text))
        (data.data[StringDateComponent::class.java] as? StringDateComponent)?.date?.let {
            sb.append(" ")
            sb.append(it)
        }
        surveyDate.text = sb.toString()
    }

}
