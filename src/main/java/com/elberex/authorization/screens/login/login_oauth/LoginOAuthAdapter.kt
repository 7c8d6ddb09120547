/*
 * Adapter for the OAuth login list. getItemViewType gives items containing IsHelpComponent the
 * HELP_SPEC_TYPE type, and onCreateViewHolder turns that type into an AuthHelpViewHolder. Every
 * other type is left to CommonLoginAdapter. The getSpecViewHolder override builds AuthViewHolder
 * provider rows, which share the same listener as the help rows.
 */
package com.elberex.authorization.screens.login.login_oauth

import android.view.ViewGroup

import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginAdapter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

internal class LoginOAuthAdapter(
    private val listener: OnComponentClickListener
) : CommonLoginAdapter() {

    companion object {
        /**
         * Must not match any type the base adapter returns, or those items would be inflated as
         * help rows.
         */
        const val HELP_SPEC_TYPE = 4
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> = when (type) {
        // Help rows use their own layout and report taps through the same listener as the provider
        // rows.
        HELP_SPEC_TYPE -> inflateView(parent, R_2.layout.item_login_help).let {
            AuthHelpViewHolder(it, listener)
        }
        else -> super.onCreateViewHolder(parent, type, presenter)
    }

    override fun getSpecViewHolder(
        parent: ViewGroup, type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        inflateView(parent, R_2.layout.item_oauth).let {
            AuthViewHolder(it, listener)
        }

    /**
     * For example, an item that contains IsHelpComponent gets type 4, and any other item keeps the
     * base adapter's type.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position).contains(IsHelpComponent)) HELP_SPEC_TYPE
        else super.getItemViewType(position)
}
