/*
 * Binds one answer row by showing the TitleComponent title as the question text. If the component
 * is missing, the text is set to null.
 */
package com.elberex.myteam.screens.answers.adapter

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.myteam.MyTeamResources

class AnswerItemHolder(itemView: View) : ComponentHolder(itemView) {
    private val questionText: TextView = itemView.findViewById(MyTeamResources.id.questionText)

    override fun refreshState(data: ComponentData) {
        questionText.text = (data.data[TitleComponent::class.java] as? TitleComponent)?.title
    }
}
