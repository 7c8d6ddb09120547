package com.elberex.commonresources.views.elberex_edit_text

import android.view.View
import android.widget.EditText

/** Right-icon action that empties the field. */
class ClearTextClickAction : View.OnClickListener {
    override fun onClick(v: View?) {
        (v as? EditText)?.text?.clear()
    }
}
