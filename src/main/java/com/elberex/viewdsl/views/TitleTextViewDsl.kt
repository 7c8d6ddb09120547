/*
 * A one-line title in the medium text appearance, under the title id.
 */
package com.elberex.viewdsl.views

import com.elberex.viewdsl.R

class TitleTextViewDsl(text: String?) : TextViewDsl(text, 1) {
    init {
        id = R.id.title
        style = android.R.style.TextAppearance_Medium
    }
}
