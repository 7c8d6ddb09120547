/*
 * A one-line small time text. Its init runs after TextViewDsl's init, so R.id.time replaces
 * R.id.text.
 */
package com.elberex.viewdsl

import com.elberex.viewdsl.views.TextViewDsl

class TimeViewDsl(text: String?) : TextViewDsl(text, 1) {
    init {
        id = R.id.time
        style = android.R.style.TextAppearance_Small
    }
}
