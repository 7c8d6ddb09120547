package com.elberex.viewdsl

import android.content.Context
import android.widget.TextView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.viewdsl.views.TextViewDsl

/** The status or description line under a title, looked up as R.id.description. */
class StatusTextViewDsl(text: String?, maxLines: Int) : TextViewDsl(text, maxLines) {
    init {
        id = R.id.description
        style = android.R.style.TextAppearance_Small
    }

    override fun textView(context: Context): TextView = StatusTextView(context)
}
