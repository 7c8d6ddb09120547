/*
 * Shows one multiple-choice answer as a checkbox. It extends the radio-button holder so
 * ChooserAdapter can return either kind from one adapter type.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View

import com.elberex.commonresources.views.ElberexCheckBox
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel

class CheckboxViewHolder(view: View) : RadiobuttonViewHolder(view) {

    private val checkbox: ElberexCheckBox = itemView.findViewById(R_2.id.checkbox)

    override fun bind(item: ItemModel.ItemModelWithComment.MultipleChoice.AnswerModel) {
        checkbox.setText(item.answer)
        checkbox.isChecked = item.isSelected
        // Disabled so the box only mirrors the stored selection and the user cannot toggle it.
        checkbox.isEnabled = false
    }
}
