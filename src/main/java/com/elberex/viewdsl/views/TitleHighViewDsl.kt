package com.elberex.viewdsl.views

import com.elberex.viewdsl.R

/** A title with the given line limit. */
class TitleHighViewDsl(text: String?, maxLines: Int) : TextViewDsl(text, maxLines) {
    init {
        id = R.id.title
        style = android.R.style.TextAppearance_Medium
    }
}
