/*
 * Text watcher for an ElberexEditText: after every change, null or empty text hides the right icon
 * and any text shows it, through setDrawableRightVisible. The other two callbacks do nothing.
 */
package com.elberex.commonresources.views.elberex_edit_text

import android.text.Editable
import android.text.TextWatcher

/** Shows the right icon only while the field has text. */
class HideActionOnEmptyInputListener(private val editText: ElberexEditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        editText.setDrawableRightVisible(!s.isNullOrEmpty())
    }
}
