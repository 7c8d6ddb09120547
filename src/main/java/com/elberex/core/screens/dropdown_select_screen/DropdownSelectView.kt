/*
 * A list screen for picking from a dropdown, with a search menu, paging and a done button. The
 * presenter is cast to OnComponentClickListener when the adapter is made and to
 * OnRequestPageListener when pagination is first used, so it must implement both. The done button
 * slides along the Y axis.
 */
package com.elberex.core.screens.dropdown_select_screen

import android.animation.Animator
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screen.list.AndroidListView

open class DropdownSelectView<P : DropdownSelectPresenter<*, *>> : AndroidListView<P, DropdownSelectAdapter>() {

    override fun getLayoutId() = R_2.layout.screen_dropdown

    override fun getEmptyViewLayoutId() = R_2.layout.layout_search_stub_text

    override fun getMenuResourceId() = R_2.menu.menu_search
    private var searchView: MenuItem? = null

    /**
     * Built on first use, so the cast to OnRequestPageListener is only checked once pagination is
     * first touched.
     */
    private val scrollDownPagination by lazy { ScrollDownPagination(presenter as OnRequestPageListener) }

    val doneBtn: ElberexButtonView by lazy { root.findViewById<ElberexButtonView>(R_2.id.done_btn) }

    override fun createAdapter() = DropdownSelectAdapter(presenter as OnComponentClickListener)

    override fun bindView(view: View) {
        super.bindView(view)
        // Start with the done button moved below its bottom margin, out of sight
        root.post {
            // Posted so it runs after layout, once the height is known. A height of 48 and a
            // bottom margin of 16 give an offset of 64.
            doneBtn.translationY = doneBtn.height.toFloat() + (doneBtn.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        }

    }

    fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    fun addItems(items: List<ComponentData>) {
        adapter.addItems(items)
    }

    fun showNetworkError() {
        Notifier.notify(root, R_2.string.common_no_network, Notifier.Length.LONG)
    }

    override fun hided() {
        searchView?.collapseActionView()
        super.hided()
    }

    fun resetPagination() {
        // reset() runs before onScrollIsDown(), so the scroll-down signal is handled from a
        // cleared paging state.
        scrollDownPagination.reset()
        scrollDownPagination.onScrollIsDown()
    }

    fun setSelected(item: ComponentData) {
        adapter.setSelected(item)
    }

    fun showDoneBtn() {
        // The button is made visible before the slide, so one hidden by hideDoneBtn appears as it
        // moves up. setListener(null) removes the hide listener, which would otherwise make the
        // button invisible again when this animation ends.
        doneBtn.visibility = View.VISIBLE
        doneBtn.animate().translationY(0f).setListener(null).start()
    }

    fun hideDoneBtn() {
        doneBtn.animate().translationY(doneBtn.height.toFloat() + (doneBtn.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // INVISIBLE rather than GONE keeps the button in layout, so its height is
                        // still there for the next hide offset.
                        doneBtn.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                }).start()
    }

    fun notifyItemChanged(item: ComponentData) {
        adapter.notifyItemChanged(item)
    }
}
