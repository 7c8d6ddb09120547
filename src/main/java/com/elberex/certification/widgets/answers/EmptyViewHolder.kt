package com.elberex.certification.widgets.answers

import android.content.Context
import android.view.View

/**
 * An empty row for items no holder draws.
 */
class EmptyViewHolder<T>(context: Context) : AnswersViewHolder<T>(View(context)) {
    override fun update(item: T) {
    }
}
