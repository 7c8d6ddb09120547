/*
 * Shows the report list for MyTeamReportListPresenter: it hands the presenter to the adapter, adds
 * a line decoration, and exposes item, selection, scroll and error calls that the presenter makes
 * from its load and click paths.
 */
package com.elberex.myteam.screens.reports_list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.string
import com.elberex.core.data.ComponentData
import com.elberex.core.services.Notifier
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.myteam.R_2
import com.elberex.screens.android.screen.list.AndroidListView

class MyTeamReportListView : AndroidListView<MyTeamReportListPresenter, MyTeamReportListComponentAdapter>() {

    override fun createAdapter(): MyTeamReportListComponentAdapter =
        MyTeamReportListComponentAdapter(presenter)

    override fun bindView(view: View) {
        super.bindView(view)
        // The decorator draws only at positions whose adapter view type is 1; the predicate runs
        // per position, so it follows the current items.
        recyclerView.addItemDecoration(StubLineDecorator(context) { _: RecyclerView, position: Int ->
            return@StubLineDecorator adapter.getItemViewType(position) == 1
        })
    }

    fun setItems(items: MutableList<ComponentData>) {
        adapter.items = items
    }

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_search_stub_text

    override fun getTitle(): String = context.string(R_2.string.myteam_reports_title_text)

    override fun getLayoutId(): Int = R_2.layout.screen_list_padding

    fun setSelected(item: ComponentData) {
        adapter.setSelected(item)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun showNetworkError() {
        // refreshLayout may be null, hence the safe call; clearing it stops a refresh spinner from
        // running on after the failure.
        refreshLayout?.isRefreshing = false
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
