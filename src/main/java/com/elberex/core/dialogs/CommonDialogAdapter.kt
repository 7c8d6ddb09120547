/*
 * Maps dialog rows to view holders using the integer type id stored in each row's TypeIdComponent.
 * Title rows get a TitleHolder, text buttons get a TextBtnHolder wired to the click listener, and
 * any other id gets an empty holder. The secondary constructor adapts a plain lambda into an
 * OnComponentClickListener.
 */
package com.elberex.core.dialogs

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.component_holders.TextBtnHolder
import com.elberex.core.view.adapters.component_holders.TitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

internal class CommonDialogAdapter(
    private val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    /** Reports a click with the row's type id and the row. */
    constructor(clickListener: (Int, ComponentData) -> Unit) : this(object : OnComponentClickListener {
        // The click argument is dropped. A row without a TypeIdComponent reports 0, the same value
        // as TYPE_TITLE.
        override fun onComponentClick(item: ComponentData, argument: String?) =
            clickListener((item.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId ?: 0, item)
    })

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {

        return when (type) {

            TYPE_TITLE -> TitleHolder(inflateView(parent, R_2.layout.item_dialog_title))

            TYPE_TEXT_BTN -> TextBtnHolder(
                inflateView(parent, R_2.layout.item_dialog_text_btn),
                clickListener
            )

            else -> EmptyComponentHolder(inflateView(parent, R_2.layout.item_empty))
        }
    }

    override fun getItemViewType(position: Int): Int {

        val typeComponent = getItem(position).data[TypeIdComponent::class.java]
                as? TypeIdComponent

        // A row lacking a TypeIdComponent is rendered as a title.
        return typeComponent?.typeId ?: TYPE_TITLE
    }

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TEXT_BTN = 1
    }
}
