/*
 * Renders the empty-support screen: one support button whose clicks go to the presenter's
 * onSupportClick, and whose visibility the presenter sets through showSupportButton or
 * hideSupportButtons after reading the configuration.
 */
package com.elberex.core.screens.empty_support

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screen.base.AndroidView

class EmptySupportAndroidView: AndroidView<EmptySupportPresenter>() {

    private val support: ElberexButtonView by lazy { root.findViewById(R_2.id.support) }

    override fun bindView(view: View) {
        support.setOnClickListener { presenter.onSupportClick() }
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_empty_support
    }

    fun showSupportButton() {
        support.visibility = View.VISIBLE
    }

    fun hideSupportButtons() {
        support.visibility = View.GONE
    }
}
