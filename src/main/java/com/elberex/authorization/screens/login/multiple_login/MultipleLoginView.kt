/*
 * Login screen view that adds a help button to the common login layout and routes list clicks back
 * to the presenter through MultipleLoginAdapter.
 */
package com.elberex.authorization.screens.login.multiple_login

import android.view.View

import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.core.bind
import com.elberex.core.data.components.OnComponentClickListener

class MultipleLoginView : CommonLoginView() {
    private val loginHelpBtn by bind<View>(R_2.id.login_help)

    override fun createAdapter(): MultipleLoginAdapter {
        // The presenter must implement OnComponentClickListener, otherwise this cast throws
        // ClassCastException.
        return MultipleLoginAdapter(presenter as OnComponentClickListener)
    }

    override fun bindView(view: View?) {
        super.bindView(view)
        loginHelpBtn.setOnClickListener {
            presenter.onLoginHelpClick()
        }
    }

    fun hideHelpLoginBtn() {
        // GONE also frees the button's space in the layout.
        loginHelpBtn.visibility = View.GONE
    }

    fun showHelpLoginBtn() {
        loginHelpBtn.visibility = View.VISIBLE
    }
}
