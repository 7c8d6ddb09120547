/*
 * Builds the rows of the verification screen from component data. getItemViewType reads each
 * item's type id, and onCreateViewHolder turns that id into a holder with its own layout. The text
 * input and skip holders share the click listener given to the adapter, so their events reach one
 * handler.
 */
package com.elberex.authorization.screens.verification

import android.view.ViewGroup
import com.elberex.authorization.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.component_holders.TitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

open class VerificationAdapter(
    private val clickListener: OnComponentClickListener,
) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>,
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // Ids with no branch here, such as TYPE_BTN (4), TYPE_TEXT (6), TYPE_TEXT_WITH_ICON (7)
        // and the default 0, all get an EmptyComponentHolder.
        return when (type) {
            TYPE_TITLE -> TitleHolder(inflateView(parent, R_2.layout.item_verification_title))
            TYPE_TEXT_INPUT -> InputTextHolder(
                inflateView(parent, R_2.layout.item_verification_text_input),
                clickListener
            )
            TYPE_SKIP_BTN -> SkipButtonHolder(
                inflateView(parent, R_2.layout.item_verification_skip_button),
                clickListener
            )
            TYPE_PASSWORD_RULES -> PasswordRulesHolder(
                inflateView(
                    parent,
                    R_2.layout.item_verification_password_rules
                )
            )
            else -> EmptyComponentHolder(inflateView(parent, R_2.layout.item_empty))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An item without a TypeIdComponent, or whose entry is of another type, yields 0. For
        // example, an item carrying typeId 5 gets a PasswordRulesHolder.
        return (getItem(position).data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId
            ?: 0
    }

    companion object {
        /**
         * These values are compared with the type ids carried in each item's TypeIdComponent.
         */
        const val TYPE_TITLE = 1
        const val TYPE_TEXT_INPUT = 2
        const val TYPE_SKIP_BTN = 3
        const val TYPE_BTN = 4
        const val TYPE_PASSWORD_RULES = 5
        const val TYPE_TEXT = 6
        const val TYPE_TEXT_WITH_ICON = 7
    }
}
