/*
 * Builds list rows from providers registered per view type. onCreateViewHolder looks up the
 * provider for the requested type, has it create the row view, wraps that view in a
 * ComposeViewHolder and lets the provider initialise it once. Later refreshes route back to the
 * same provider's bind. Types with no registered provider get an empty row.
 */
package com.elberex.core.data.components

import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

@Suppress("MemberVisibilityCanBePrivate")
open class EntityComponentAdapter : ComponentAdapter() {

    private val holders = mutableMapOf<Int, HolderProvider>()

    protected override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val holderProvider = holders[type] ?: emptyHolder
        val holder = ComposeViewHolder(holderProvider.createView(parent), holderProvider)
        holderProvider.init(holder)
        return holder
    }

    fun addHolder(holderProvider: HolderProvider) {
        // Registering a second provider with the same type replaces the first.
        holders[holderProvider.type] = holderProvider
    }

    /**
     * This fallback uses type -1, inflates item_empty, and neither binds nor initialises anything.
     */
    private val emptyHolder = object : HolderProvider(-1) {

        override fun createView(parent: ViewGroup): View =
            inflateView(parent, R_2.layout.item_empty)

        override fun bind(holder: ComponentHolder, actualData: ComponentData) {
        }

        override fun init(holder: ComponentHolder) {
        }
    }

    class ComposeViewHolder(
        view: View,
        private val holderProvider: HolderProvider
    ) : ComponentHolder(view) {

        /**
         * Null data is ignored, so bind always receives a non-null ComponentData.
         */
        override fun refreshState(actualData: ComponentData?) {
            actualData?.let {
                holderProvider.bind(this, actualData)
            }
        }
    }

    abstract class HolderProvider(val type: Int) {

        abstract fun createView(parent: ViewGroup): View
        abstract fun bind(holder: ComponentHolder, actualData: ComponentData)
        abstract fun init(holder: ComponentHolder)
    }
}
