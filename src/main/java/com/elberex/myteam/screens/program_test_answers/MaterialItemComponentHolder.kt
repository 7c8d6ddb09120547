/*
 * Binds one question row by copying the TitleComponent title into the questionText view and making
 * the view visible.
 */
package com.elberex.myteam.screens.program_test_answers

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.myteam.R_2

class MaterialItemComponentHolder(view: View) : ComponentHolder(view) {
    private val title: TextView

    init {
        title = view.findViewById(R_2.id.questionText)
    }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.let {
            title.text = it.title
            title.visibility = View.VISIBLE
        }
    }
}
