package com.elberex.viewdsl.views

import com.elberex.viewdsl.R

/** A title of up to two lines. */
class TitleTextHighViewDsl(text: String?) : TextViewDsl(text, 2) {
    init {
        id = R.id.title
        style = android.R.style.TextAppearance_Medium
    }
}
