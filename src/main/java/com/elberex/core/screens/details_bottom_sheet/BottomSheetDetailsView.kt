/*
 * Shows a bottom sheet with a title and a description. The presenter fills them through the two
 * setters, which find their text views on the inflated root on each call.
 */
package com.elberex.core.screens.details_bottom_sheet

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.toMarkDown

class BottomSheetDetailsView : BottomSheetView<BottomSheetDetailsPresenter>() {
    override fun getLayoutId(): Int = R_2.layout.screen_bottom_sheet_description

    override fun isTransparent() = true

    override fun bindView(view: View) {
    }

    fun setDialogTitle(title: String) {
        root.findViewById<TextView>(R_2.id.dialog_title).text = title
    }

    fun setDescription(description: String) {
        val tv = root.findViewById<TextView>(R_2.id.dialog_description)
        // The block given to toMarkDown calls presenter.back(), so when toMarkDown invokes it the
        // sheet steps back.
        tv.toMarkDown(description) {
            presenter.back()
        }
    }
}
