package com.elberex.commonresources.views.elberex_edit_text

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

/**
 * Right-icon action that shows or hides the password; the field is selected while the password is
 * shown, so the eye icon follows. The cursor stays at the end.
 */
class TogglePasswordClickAction : View.OnClickListener {
    override fun onClick(v: View?) {
        val editText = v as? EditText ?: return
        editText.isSelected = !editText.isSelected
        editText.transformationMethod = if (editText.isSelected) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        editText.setSelection(editText.text?.length ?: 0)
    }
}
