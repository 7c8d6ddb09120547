/*
 * Builds a bare ElberexEditText with id input; build sets no text, hint or size on it.
 */
package com.elberex.viewdsl

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.viewdsl.views.ViewDsl

/** An input field, R.id.input. */
class EditTextDsl : ViewDsl() {
    init {
        id = R.id.input
    }

    override fun build(parent: ViewGroup): View = ElberexEditText(parent.context)
}
