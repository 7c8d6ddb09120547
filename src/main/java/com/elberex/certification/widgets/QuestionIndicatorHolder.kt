package com.elberex.certification.widgets

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A dot of the question indicator: selected once answered, activated when right (status codes of
 * CertificationAndroidView).
 */
class QuestionIndicatorHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun updateStatus(status: Int) {
        itemView.isSelected = status in QuestionIndicatorAdapter.answered
        itemView.isActivated = status in QuestionIndicatorAdapter.correct && status != 0
    }
}
