/*
 * Renders the orders list with a support button, a shadow decoration that marks the first row, and
 * a scroll listener that requests further pages. A paginationLoading flag is set when a page is
 * requested and cleared when items arrive or an error is shown, and isLoading reports that flag to
 * the pagination listener. Both the list contents and the flag are driven by calls from the
 * presenter.
 */
package com.elberex.gift_store.screens.orders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.services.Notifier
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.core.view.pagination.PaginationDownScrollListener
import com.elberex.core.view.pagination.PaginationListener
import com.elberex.core.view.pagination.PaginationMetaInfo
import com.elberex.gift_store.R_2
import com.elberex.gift_store.data.dtos.OrdersResponse
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import javax.inject.Inject

class OrdersView @Inject constructor(private var timeHandler: ElberexTimeHandler) :
        AndroidListView<OrdersPresenter, OrdersAdapter>(), PaginationListener {

    private val sendUs by lazy { root.findViewById<FloatingActionButton>(R_2.id.send_us) }

    private var paginationLoading: Boolean = false

    private val paginationDownScrollListener = PaginationDownScrollListener(this)

    override fun isSwipeEnabled() = true

    override fun isLoading() = paginationLoading

    override fun onRequestItem(index: Int, page: Int) {
        paginationLoading = true
        // The flag is set before the presenter is asked, so it is already true while that page
        // loads and is appended.
        presenter.onRequestItems(page)
    }

    override fun bindView(view: View) {
        super.bindView(view)
        sendUs.setOnClickListener {
            presenter.onSendUsClick()
        }
        // The predicate selects only position 0, the meta header row, for the decorator.
        recyclerView.addItemDecoration(ElberexGroupShadowDecorator(context) { _, position -> position == 0 })
        recyclerView.addOnScrollListener(paginationDownScrollListener)
    }

    override fun getTitle(): String = context.getString(R_2.string.giftstore_orders_text)

    override fun getLayoutId(): Int = R_2.layout.screen_orders

    override fun useFixedSize(): Boolean {
        return true
    }

    override fun createAdapter() = OrdersAdapter(presenter, timeHandler)

    fun showNetworkErrorMessage() {
        // The flag is cleared here too, so a failed page does not leave the list marked as
        // loading.
        paginationLoading = false
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun setItems(data: OrdersResponse) {
        adapter.set(data)
        paginationLoading = false
    }

    fun addItems(data: OrdersResponse) {
        adapter.add(data)
        paginationLoading = false
    }

    fun showSupportFab() {
        sendUs.visibility = View.VISIBLE
    }

    fun hideSupportFab() {
        sendUs.visibility = View.GONE
    }

    fun setPaginationMeta(paginationMeta: PaginationMetaInfo) {
        // Passes the presenter's meta instance on unchanged, so the listener sees maxPage as the
        // presenter updates it.
        paginationDownScrollListener.setPaginationMeta(paginationMeta)
    }
}
