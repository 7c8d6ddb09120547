package com.elberex.commonresources.views.elberex_edit_text

import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod

/**
 * Keeps a password field masked: a password filled in from storage can't be shown (its eye
 * action is hidden) until the field is emptied and typed anew.
 */
class HidePasswordOnEmptyListener(private val editText: ElberexEditText) : TextWatcher {

    private var isActionAllowed = true

    /** Whether the eye action may show for the text about to be set (false for a saved one). */
    fun showActionOnce(isAllowed: Boolean) {
        isActionAllowed = isAllowed
        editText.setDrawableRightVisible(isAllowed)
    }

    fun hidePassword() {
        editText.isSelected = false
        editText.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty()) {
            isActionAllowed = true
            hidePassword()
        }
        editText.setDrawableRightVisible(isActionAllowed)
    }
}
