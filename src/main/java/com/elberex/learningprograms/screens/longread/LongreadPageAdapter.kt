/*
 * Adapter for the longread pages themselves: every position, whatever its type, is inflated from
 * item_longread_page and bound by a PageHolder that shares the click listener. The companion holds
 * the action strings sent with clicks, and LongreadButtonHolder also uses ACTION_BTN_CLICK.
 */
package com.elberex.learningprograms.screens.longread

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class LongreadPageAdapter(
    private val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R.layout.item_longread_page)
        return PageHolder(view, clickListener)
    }

    override fun getItem(position: Int): ComponentData {
        return super.getItem(position)
    }

    companion object {
        const val ACTION_IMAGE_CLICK = "image_click"
        const val ACTION_SCROLL = "scroll"
        const val ACTION_BTN_CLICK = "btn_click"
    }
}
