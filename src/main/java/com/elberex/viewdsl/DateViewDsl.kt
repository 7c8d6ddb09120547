/*
 * A one-line small date text. Its init runs after TextViewDsl's init, so R.id.date replaces
 * R.id.text.
 */
package com.elberex.viewdsl

import com.elberex.viewdsl.views.TextViewDsl

class DateViewDsl(text: String?) : TextViewDsl(text, 1) {
    init {
        id = R.id.date
        style = android.R.style.TextAppearance_Small
    }
}
