/*
 * Shows the month-focus rows in a grid: one column on phones and three on tablets. Rows of view
 * type 1 take one cell and all other rows span the width. setUpListData hands a finished list to
 * the adapter, and onEmpty and onNotEmpty swap the list with the empty view. The view passes
 * itself to the adapter alongside the presenter. Pull-to-refresh is disabled when a horizontal
 * scroll starts and re-enabled when it finishes, so sideways swipes do not start a refresh.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus_details

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.rows.MoreGridAdapter
import com.elberex.screens.android.screen.list.AndroidListView

import javax.inject.Inject

class MonthFocusDetailsView @Inject constructor(@IsTablet val isTablet: Boolean) :
    AndroidListView<MonthFocusDetailsPresenter, MoreGridAdapter<MonthFocusDetailsPresenter>>(), HorizontalScrollListener.ScrollEventListener {

    override fun getLayoutId(): Int = R_2.layout.screen_card_ds_list

    override fun createLayoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(context, if (isTablet) 3 else 1).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Элементы с типом 1 занимают одну ячейку, остальные — всю строку
                override fun getSpanSize(pos: Int): Int =
                    if (adapter.getItemViewType(pos) != 1) {
                        // On a tablet, a non-type-1 row takes 3 of 3 spans, a full row, while
                        // type-1 rows take 1 each, so three fit per row. On a phone both cases
                        // return 1.
                        if (isTablet) 3 else 1
                    } else 1
            }
        }

    override fun createAdapter(): MoreGridAdapter<MonthFocusDetailsPresenter> =
        MoreGridAdapter(presenter, this, isTablet)

    override fun isSwipeEnabled() = true

    override fun onStartScrolling() {
        disableRefresh()
    }

    override fun onFinishScroll() {
        enableRefresh()
    }

    fun setUpListData(items: List<ComponentData>) = adapter.set(items)

    override fun onEmpty() {
        list.visibility = View.GONE
        // emptyView may be null. In that case only the list is hidden.
        emptyView?.visibility = View.VISIBLE
    }

    override fun onNotEmpty() {
        list.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
    }

    fun showConnectionError() {
        // Shows the connection-error text with the long duration, anchored to the screen's root
        // view.
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
