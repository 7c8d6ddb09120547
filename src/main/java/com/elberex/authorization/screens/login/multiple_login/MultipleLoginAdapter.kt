/*
 * Supplies the multiple-login list with a single row kind: every item is inflated from the
 * auth-type layout and bound by a TypeAuthViewHolder that reports clicks to the listener given to
 * the constructor.
 */
package com.elberex.authorization.screens.login.multiple_login

import android.view.ViewGroup

import com.elberex.authorization.R_2
import com.elberex.authorization.screens.login.CommonLoginAdapter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MultipleLoginAdapter(val listener: OnComponentClickListener) : CommonLoginAdapter() {
    /**
     * The view type argument is ignored, so all rows share one layout and holder.
     */
    override fun getSpecViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_auth_type)

        @Suppress("UNCHECKED_CAST")
        return TypeAuthViewHolder(view, listener)
    }
}
