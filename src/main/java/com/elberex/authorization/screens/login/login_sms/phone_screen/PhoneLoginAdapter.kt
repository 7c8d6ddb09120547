/*
 * Creates the phone-login item for the CommonLoginAdapter and hands every holder it makes the same
 * click listener.
 */
package com.elberex.authorization.screens.login.login_sms.phone_screen

import android.view.ViewGroup
import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginAdapter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class PhoneLoginAdapter(val listener: OnComponentClickListener) : CommonLoginAdapter() {
    override fun getSpecViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // The type and presenter arguments are ignored, so every view type inflates
        // item_phone_login.
        val itemView = inflateView(parent, R_2.layout.item_phone_login)
        return PhoneLoginViewHolder(itemView, listener)
    }
}
