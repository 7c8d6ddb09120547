/*
 * Loads an order from the gift store API and turns it into a ComponentData list for display, and
 * sends cancel and not-received requests for an order. Each network method checks connectivity
 * first and throws UnknownHostException when offline, so offline shows up the same way as an
 * unreachable host. The API service, string provider and network state provider are fetched lazily
 * from the application assembly on first use.
 */
package com.elberex.gift_store.screens.order_details

import androidx.annotation.WorkerThread
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.PriceComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.gift_store.GiftStoreStringProvider
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.gift_store.data.dtos.ShopItemErrorDto
import com.elberex.gift_store.services.ShopItemMapper
import com.elberex.screens.types.base.interactor.Interactor
import java.net.UnknownHostException

class OrderDetailsInteractor : Interactor() {
    private val apiService by lazy { BaseApp.getApplication().assembly.getInstance(GiftStoreApiService::class.java) }
    private val shopItemMapper = ShopItemMapper(false)
    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(GiftStoreStringProvider::class.java) }
    private val networkStateProvider by lazy { BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java) }

    @WorkerThread
    suspend fun getOrder(orderId: Int): ComponentData {

        if (!isOnline()) throw UnknownHostException()
        val response = apiService.getOrder(orderId)
        // A non-null error wins: its code is thrown as CodeException and no components are built.
        response.error?.let {
            throw CodeException(it.code)
        }

        val componentData = ComponentData {

            // Each component is added only when its field is present, so a sparse order gives a
            // shorter list.
            response.success?.let { order ->

                order.id?.let { id ->
                    +IdComponent(id)
                    // Nested under the id check, so the description appears only when both id and
                    // createdAt exist.
                    order.createdAt?.let { date ->
                        +DescriptionComponent(stringProvider.getOrderFromString(id, date))
                    }
                }

                order.status?.let { +TypeIdComponent(it) }

                order.totalPrice?.let { +PriceComponent(it) }

                // Comments that are empty or whitespace only are dropped after trimming.
                order.comment?.trim()?.let { if (it.isNotEmpty()) +CommentComponent(it) }

                order.order?.let { +OrderComponent(it) }

                // The title comes before the item list; the count sums amounts and treats null as
                // zero, so amounts 2, null and 3 give 5.
                order.products?.let { product ->

                    val ordersCount = product.fold(0) { amount, item -> amount + (item.amount ?: 0) }

                    // A missing price or amount makes that item add zero, so (price 100, amount 2)
                    // plus (price 50, amount null) totals 200.
                    val totalCost = product.fold(0L) { accumulator, item ->
                        accumulator + (item.price ?: 0) * (item.amount ?: 0)
                    }

                    +TitleComponent(stringProvider.getOrderCountAndPriceString(ordersCount, totalCost))

                    product.map { shopItemMapper.map(it) }.let { list ->
                        +ListComponent(list)
                    }
                }
            }
        }
        return componentData
    }

    /**
     * Returns the raw response without checking its error, unlike getOrder, so the caller must
     * inspect it.
     */
    @WorkerThread
    suspend fun cancelOrder(orderId: Int): BaseElberexBean<Int, ShopItemErrorDto> {
        if (!isOnline()) throw UnknownHostException()
        return apiService.cancelOrder(orderId)
    }

    @WorkerThread
    suspend fun setNotReceived(orderId: Int): BaseElberexBean<Int, ShopItemErrorDto> {
        if (!isOnline()) throw UnknownHostException()
        return apiService.setNotReceived(orderId)
    }

    /**
     * Gates all three network methods in this class.
     */
    fun isOnline() = networkStateProvider.isConnected()
}
