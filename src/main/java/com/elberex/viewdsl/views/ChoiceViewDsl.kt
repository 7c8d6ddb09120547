package com.elberex.viewdsl.views

import android.view.View
import android.view.ViewGroup
import com.elberex.commonresources.views.ElberexCheckBox
import com.elberex.commonresources.views.ElberexRadioButton
import com.elberex.viewdsl.R
import com.elberex.viewdsl.layouts.ViewGroupDsl

/**
 * An option of a single choice: a radio button (id `radiobutton`).
 */
class RadioButtonViewDsl : ViewDsl() {
    init {
        id = R.id.radiobutton
    }

    override fun build(parent: ViewGroup): View = ElberexRadioButton(parent.context)
}

/**
 * An option of a multiple choice: a check box (id `checkbox`).
 */
class CheckBoxViewDsl : ViewDsl() {
    init {
        id = R.id.checkbox
    }

    override fun build(parent: ViewGroup): View = ElberexCheckBox(parent.context)
}

fun ViewGroupDsl.radiobutton(init: RadioButtonViewDsl.() -> Unit = {}) {
    initView(RadioButtonViewDsl(), init)
}

fun ViewGroupDsl.checkbox(init: CheckBoxViewDsl.() -> Unit = {}) {
    initView(CheckBoxViewDsl(), init)
}
