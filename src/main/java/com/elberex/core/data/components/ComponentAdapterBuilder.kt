/*
 * DSL that builds an EntityComponentAdapter. componentAdapter applies the init block to a
 * ComponentAdapterBuilder. Each holder call adds a HolderBuilder whose view type is its position,
 * and build registers their HolderProviders on an anonymous adapter. A row's view type comes from
 * the first holder whose accept filter takes the item, so the order of the holder calls decides
 * which layout wins.
 */
package com.elberex.core.data.components

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ComponentData

/**
 * Builds an [EntityComponentAdapter] from holder descriptions:
 * `componentAdapter { stableIds { id }; holder { layout(res) { init }; bind { ... } } }`.
 * Each holder may restrict the items it shows with `accept { }`; the first that accepts an item
 * shows it.
 */
fun componentAdapter(init: ComponentAdapterBuilder.() -> Unit): EntityComponentAdapter {
    val builder = ComponentAdapterBuilder().apply(init)
    return builder.build()
}

class ComponentAdapterBuilder {

    private var stableId: ((ComponentData) -> Long)? = null
    private val holders = mutableListOf<HolderBuilder>()

    fun stableIds(id: (ComponentData) -> Long) {
        stableId = id
    }

    fun holder(init: HolderBuilder.() -> Unit) {
        // The type is the count before adding, so the holders get types 0, 1, 2 in call order.
        holders += HolderBuilder(holders.size).apply(init)
    }

    internal fun build(): EntityComponentAdapter {
        // Taken as a snapshot, so the adapter keeps the holders present at build time.
        val holderList = holders.toList()
        val idOf = stableId
        val adapter = object : EntityComponentAdapter() {

            override fun getItemViewType(position: Int): Int {
                val item = getItem(position)
                // Gives -1 when no holder accepts the item, since the holder types start at 0.
                return holderList.firstOrNull { it.accepts(item) }?.type ?: -1
            }

            override fun getItemId(position: Int): Long {
                // Without stableIds this falls back to the base adapter's id.
                return idOf?.invoke(getItem(position)) ?: super.getItemId(position)
            }
        }
        if (idOf != null) adapter.setHasStableIds(true)
        holderList.forEach { adapter.addHolder(it.provider()) }
        return adapter
    }

    class HolderBuilder(val type: Int) {

        private var layoutRes: Int = 0
        private var onInit: ComponentHolder.() -> Unit = {}
        private var onBind: ComponentHolder.() -> Unit = {}
        /**
         * By default a holder accepts every item, so a holder without accept placed first takes
         * all rows, and the holders after it never show.
         */
        private var filter: (ComponentData) -> Boolean = { true }

        fun layout(layoutRes: Int, init: ComponentHolder.() -> Unit = {}) {
            this.layoutRes = layoutRes
            onInit = init
        }

        fun bind(block: ComponentHolder.() -> Unit) {
            onBind = block
        }

        fun accept(filter: (ComponentData) -> Boolean) {
            this.filter = filter
        }

        internal fun accepts(item: ComponentData) = filter(item)

        internal fun provider() = object : EntityComponentAdapter.HolderProvider(type) {

            // Inflated against the parent for its layout params but not attached, which is what
            // adapters expect.
            override fun createView(parent: ViewGroup): View =
                android.view.LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

            override fun bind(holder: ComponentHolder, actualData: ComponentData) = onBind(holder)

            override fun init(holder: ComponentHolder) = onInit(holder)
        }
    }
}
