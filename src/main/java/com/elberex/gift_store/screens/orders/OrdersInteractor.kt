/*
 * Fetches one page of orders from the API, or fails with a NetworkErrorException without making
 * the request when the device reports no connection.
 */
package com.elberex.gift_store.screens.orders

import android.accounts.NetworkErrorException

import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.gift_store.data.dtos.OrdersResponse
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Single

import javax.inject.Inject

class OrdersInteractor @Inject constructor(
        private val apiService: GiftStoreApiService,
        private val networkStateProvider: NetworkStateProvider
) : Interactor() {

    fun isOnline() = networkStateProvider.isConnected

    fun getOrders(page: Int, limit: Int): Single<OrdersResponse> {
        // Connectivity is read when getOrders is called, because Single.just takes an already
        // computed value, and any later subscription reuses that answer.
        return Single.just(isOnline())
                .flatMap {
                    if (it) {
                        apiService.getListOrders(page, limit)
                    } else {
                        Single.error(NetworkErrorException())
                    }
                }
    }
}
