/*
 * Shows a long read as a horizontal list of pages, one ComponentData per page, and PagerSnapHelper
 * stops the list on one page at a time. The presenter pushes pages through setData and
 * refreshItem, moves between pages with scrollToPosition, and shows or hides the pages menu icon.
 * bindView sets up the toolbar, the click handlers, the snapping and LongreadScrollListener, and
 * it hides the pages menu until showPagesMenu is called.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.elberex.certification.widgets.LimitedRecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.learning_programs.R_2
import com.elberex.screens.android.screen.list.AndroidListView

class LongreadView :
    AndroidListView<LongreadPresenter, LongreadPageAdapter>() {

    /**
     * Looked up lazily from root; bindView first uses it only after super.bindView has run.
     */
    private val toolbar by lazy {
        root.findViewById<ElberexToolbar>(R_2.id.toolbar)
    }

    private val pagesMenuIcon by lazy {
        root.findViewById<View>(R_2.id.pages)
    }

    fun setData(data: List<ComponentData>) {
        adapter.setItems(data)
    }

    /**
     * Horizontal orientation puts the pages side by side; with the PagerSnapHelper added in
     * bindView, each fling settles on one page.
     */
    override fun createLayoutManager() = LinearLayoutManager(context).also {
        it.orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun setTitle(title: String?) {
        super.setTitle(title)
        toolbar.title = title
    }

    override fun bindView(view: View?) {
        super.bindView(view)
        (list as LimitedRecyclerView).setScrollEnabled(false)
        list.isNestedScrollingEnabled = true
        // The menu comes from getMenuResourceId, which is menu_longread here.
        toolbar.inflateMenu(menuResourceId)
        toolbar.setNavigationIcon(com.elberex.authorization.R_2.drawable.ic_close)
        toolbar.setNavigationOnClickListener {
            presenter.back()
        }

        // For any other layout manager this becomes null, and then tapping the pages icon does
        // nothing and LongreadScrollListener receives null.
        val layoutManager = list.layoutManager
        val linearLayoutManager =
            if (layoutManager is LinearLayoutManager) layoutManager else null

        // Opens the pages menu for the page that is fully on screen, which is the first completely
        // visible adapter position.
        pagesMenuIcon.setOnClickListener {
            linearLayoutManager?.findFirstCompletelyVisibleItemPosition()
                ?.let { index ->
                    presenter.onPagesMenuClick(adapter.getItem(index))
                }
        }
        // INVISIBLE rather than GONE, so the icon keeps its space in the toolbar.
        hidePagesMenu()

        PagerSnapHelper().attachToRecyclerView(recyclerView)

        list.addOnScrollListener(LongreadScrollListener(linearLayoutManager, this))
    }

    override fun getMenuResourceId() = R_2.menu.menu_longread

    override fun getLayoutId() = R_2.layout.screen_longread

    /**
     * The presenter must implement OnComponentClickListener, or this cast throws.
     */
    override fun createAdapter(): LongreadPageAdapter =
        LongreadPageAdapter(presenter as OnComponentClickListener)

    fun showPagesMenu() {
        pagesMenuIcon.visibility = View.VISIBLE
    }

    fun hidePagesMenu() {
        pagesMenuIcon.visibility = View.INVISIBLE
    }

    fun scrollToPosition(adapterPosition: Int) {
        recyclerView.smoothScrollToPosition(adapterPosition)
    }

    /**
     * Only the row that holds this item is rebound.
     */
    fun refreshItem(item: ComponentData) {
        adapter.notifyItemChanged(item)
    }
}
