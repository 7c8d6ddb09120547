/*
 * Shows password rule rows in a list, binding every position through PasswordRuleHolder.
 */
package com.elberex.core.view.password_rules

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class PasswordRulesAdapter<P : Presenter<*, *, *, *>>(
    presenter: P
) : ListAdapter<P, PasswordRuleItem, ScreenViewHolder<PasswordRuleItem, P>>(presenter){

    /** The list's own items ([setItems] of the list adapter, which its callers use). */
    var items: List<PasswordRuleItem>
        /**
         * The JvmName overrides give these accessors JVM names that do not clash with the
         * inherited getItems and setItems.
         */
        @JvmName("getRuleItems") get() = super.getItems()
        @JvmName("setRuleItems") set(value) {
            super.setItems(value)
        }

    /**
     * There is one view type, so the type argument is ignored and every row inflates the same
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: P): ScreenViewHolder<PasswordRuleItem, P> {
        val view = inflateView(parent, R_2.layout.password_rule_layout)
        return PasswordRuleHolder(view, presenter)
    }

    override fun getItem(position: Int): PasswordRuleItem = items[position]

    override fun getItemCount(): Int = items.size

}
