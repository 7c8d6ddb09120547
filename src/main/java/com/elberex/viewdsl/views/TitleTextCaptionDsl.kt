package com.elberex.viewdsl.views

import com.elberex.viewdsl.R

/** A small caption line under a title. */
class TitleTextCaptionDsl(text: String?) : TextViewDsl(text, 1) {
    init {
        id = R.id.caption
        style = android.R.style.TextAppearance_Small
    }
}
