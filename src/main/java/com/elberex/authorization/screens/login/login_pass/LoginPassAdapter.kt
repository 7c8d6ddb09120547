/*
 * Builds the login-password list item: it inflates the item_login_password layout, wraps it in a
 * LoginPasswordViewHolder tied to the click listener, and hands that holder to the change listener
 * as its provider.
 */
package com.elberex.authorization.screens.login.login_pass

import android.view.ViewGroup
import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginAdapter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class LoginPassAdapter(val loginPassListener: LoginPassChangeListener,
                            private val onComponentClickListener : OnComponentClickListener) : CommonLoginAdapter() {

    override fun getSpecViewHolder(parent: ViewGroup?, type: Int, presenter: Presenter<*, *, *, *>?): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_login_password)
        val viewHolder = LoginPasswordViewHolder(view, onComponentClickListener)
        // Each created holder is passed to the listener, so the listener is given whichever holder
        // was created most recently.
        loginPassListener.setLoginPassProvider(viewHolder)
        return viewHolder
    }

}
