/*
 * Shows one answer variant as a radio button that mirrors the saved selection.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ElberexRadioButton
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

open class RadiobuttonViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private val radiobutton : ElberexRadioButton = itemView.findViewById(R.id.radiobutton)

    open fun bind(item: ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel){
        radiobutton.setText(item.answer)
        radiobutton.isChecked = item.isSelected
        // Disabled on every bind, so the row only displays the choice and the user cannot toggle
        // it.
        radiobutton.isEnabled = false
    }
}
