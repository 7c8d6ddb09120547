/*
 * Shows zero or one item in a RecyclerView: the adapter keeps a provider function and reports one
 * item only while a provider is set. On every bind it passes that provider to the holder. The
 * holder is a full-width FrameLayout whose single child is rebuilt from the provider each time.
 * The setView overloads wrap a layout id or a ready View into a provider, and setViewProvider then
 * sends the matching change notifications.
 */
package com.elberex.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.R_2

class OneViewAdapter() : RecyclerView.Adapter<OneViewAdapter.OneViewHolder>() {

    constructor(@LayoutRes layoutId: Int) : this() {
        setView(layoutId) {
            // Nothing to bind
        }
    }

    private var viewProvider: ((LayoutInflater, ViewGroup) -> View)? = null

    class OneViewHolder constructor(view: View):
        RecyclerView.ViewHolder(view){

        private val layoutInflater = LayoutInflater.from(view.context)

        /**
         * The item layout's root must be a FrameLayout whose layout params were set by inflating
         * against the parent; otherwise the cast or the explicit NullPointerException fails here.
         */
        init {
            (view as FrameLayout).also {
                (it.layoutParams ?:

                throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                ).also { layoutParams ->
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    it.layoutParams = layoutParams

                }
            }
        }

        fun setView(provider: ((LayoutInflater, ViewGroup) -> View)?){
            (itemView as FrameLayout).also {
                it.removeAllViews()
                provider?.let { provider ->
                    val view = provider.invoke(layoutInflater, it)
                        (view.parent as? ViewGroup)?.removeView(view)

                    it.addView(view)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OneViewHolder =
        OneViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_one_view, parent, false)
        )

    override fun getItemCount() = if(viewProvider != null) 1 else 0

    override fun onBindViewHolder(holder: OneViewHolder, position: Int) {
        holder.setView(viewProvider)
    }

    /**
     * Deriving the type from the provider object puts holders bound to an old provider in a
     * different type from those for a new one, unless the two hashes collide.
     */
    override fun getItemViewType(position: Int) = viewProvider.hashCode()

    fun setView(@LayoutRes layoutId: Int, bind: (View) -> Unit){
        setViewProvider({ layoutInflater, parentView ->
            layoutInflater.inflate(layoutId, parentView, false).apply {
                bind(this)
            }
        })
    }

    fun setView(view: View?){
        setViewProvider(if(view != null) { _, _ -> view } else null)
    }

    private fun setViewProvider(provider: ((LayoutInflater, ViewGroup) -> View)?){
        // Example: going from null to a provider gives counts 0 and 1, so nothing is marked
        // changed and one item is inserted at 0. Going from one provider to another gives 1 and 1,
        // so item 0 is marked changed. Going from a provider to null removes item 0.
        val initialAmount = itemCount
        viewProvider = provider
        val afterAmount = itemCount

        val changeCount = minOf(initialAmount, afterAmount)
        val delta = afterAmount - initialAmount

        notifyItemRangeChanged(0, changeCount)

        if(delta > 0){
            notifyItemRangeInserted(changeCount, delta)
        }else
        if(delta < 0){
            notifyItemRangeRemoved(changeCount, -delta)
        }
    }
}
