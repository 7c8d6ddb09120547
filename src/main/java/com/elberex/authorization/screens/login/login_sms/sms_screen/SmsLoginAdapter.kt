/*
 * Builds rows for the SMS login screen. Every view type gets an SmsLoginViewHolder inflated from
 * item_sms_login and given this adapter's click listener; the type and presenter arguments are not
 * used.
 */
package com.elberex.authorization.screens.login.login_sms.sms_screen

import android.view.ViewGroup
import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginAdapter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class SmsLoginAdapter(val listener: OnComponentClickListener) : CommonLoginAdapter() {

    override fun getSpecViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return SmsLoginViewHolder(inflateView(parent, R_2.layout.item_sms_login),listener)
    }
}
