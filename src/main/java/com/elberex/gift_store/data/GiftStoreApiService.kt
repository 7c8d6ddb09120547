/*
 * Exposes the gift store backend to the app. Retrofit builds the nested GiftStoreApi interface
 * through the RetrofitInteractorService base, which takes the base URL, OkHttp client and event
 * bus and learns the interface type from getServiceClass. Product, cart and order operations are
 * suspend functions whose wrappers forward to getRetrofitService() and return the BaseElberexBean,
 * with its success and error parts, unchanged. Conditions and the order list use RxJava Single
 * instead. The order-list wrapper unwraps the bean and turns an error into a ProductException.
 */
package com.elberex.gift_store.data

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.elberex.gift_store.data.dtos.ConditionResponse
import com.elberex.gift_store.data.dtos.OrdersResponse
import com.elberex.gift_store.data.dtos.ShopItemErrorDto
import com.elberex.gift_store.data.dtos.ShopItemResponseDto
import com.elberex.gift_store.data.dtos.ShopListItemsResponseDto
import com.elberex.gift_store.data.dtos.ShopOrderDto
import com.google.gson.JsonObject
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

@Singleton
class GiftStoreApiService @Inject constructor(
    @BaseUrl
    baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<GiftStoreApiService.GiftStoreApi>(baseUrl, okClient, eventBus) {

    /**
     * Paths are relative to the injected base URL; ids are filled into the {id} or {order_id}
     * segments.
     */
    interface GiftStoreApi {
        /**
         * The body carries the quantity; addToCart builds it as {"amount": value}.
         */
        @POST("shop/cart/product/{id}/add")
        suspend fun addToCart(
            @Path("id") productId: Int,
            @Body body: JsonObject
        ): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto>

        @GET("shop/cart")
        suspend fun getCart(): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto>

        @GET("shop/conditions")
        fun getConditions(): Single<ConditionResponse>

        @POST("shop/order/{order_id}/reject")
        suspend fun cancelOrder(
            @Path("order_id") orderId: Int
        ): BaseElberexBean<Int, ShopItemErrorDto>

        @POST("shop/order/create")
        suspend fun createOrder(): BaseElberexBean<ShopOrderDto, ShopItemErrorDto>

        /**
         * The error type is Any here, so order-view errors have no typed DTO, unlike the cart
         * calls.
         */
        @GET("shop/order/{order_id}/view")
        suspend fun getOrder(
            @Path("order_id") orderId: Int
        ): BaseElberexBean<ShopOrderDto, Any>

        @GET("shop/products/{id}")
        suspend fun getProductDetails(@Path("id") id: Int): BaseElberexBean<ShopItemResponseDto, Any>

        /**
         * sort, page and per_page go into the query string; the SORT_ constants below are the sort
         * values defined in this class.
         */
        @GET("shop/products")
        suspend fun getProducts(
            @Query("sort") sortType: String,
            @Query("page") page: Int,
            @Query("per_page") limit: Int
        ): BaseElberexBean<ShopListItemsResponseDto, Any>

        /**
         * Returns a Single instead of suspending, and is consumed through getListOrders below.
         */
        @GET("shop/orders")
        fun getListOrders(
            @Query("page") page: Int,
            @Query("per_page") limit: Int
        ): Single<BaseElberexBean<OrdersResponse, ShopItemErrorDto>>

        @POST("shop/cart/product/{id}/delete")
        suspend fun removeFromCart(
            @Path("id") productId: Int
        ): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto>

        @POST("shop/cart/product/{id}/edit")
        suspend fun setItemCartCount(
            @Path("id") productId: Int,
            @Body body: JsonObject
        ): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto>

        /**
         * The path id is the order id; setNotReceived passes its orderId here.
         */
        @POST("shop/order/{id}/set-not-received")
        suspend fun setNotReceived(
            @Path("id") productId: Int
        ): BaseElberexBean<Int, ShopItemErrorDto>

    }

    /**
     * Tells the base class which interface Retrofit should implement.
     */
    override fun getServiceClass(): Class<GiftStoreApi> = GiftStoreApi::class.java

    /**
     * String values for the sort query of getShopItemList.
     */
    companion object {
        const val SORT_DEFAULT = "default"
        const val SORT_CHEAP = "cheap"
        const val SORT_EXPENSIVE = "expensive"
        const val SORT_NEW = "new"
        const val SORT_OLD = "old"
    }
    suspend fun getShopItemList(
        sortType: String,
        page: Int,
        limit: Int
    ): BaseElberexBean<ShopListItemsResponseDto, Any> =
        getRetrofitService().getProducts(sortType, page, limit)

    suspend fun getShopItem(id: Int): BaseElberexBean<ShopItemResponseDto, Any> =
        getRetrofitService().getProductDetails(id)

    suspend fun getCart(): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto> =
        getRetrofitService().getCart()

    /**
     * Example: id 12, value 3 posts {"amount":3} to shop/cart/product/12/add.
     */
    suspend fun addToCart(
        id: Int,
        value: Int
    ): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto> =
        getRetrofitService().addToCart(id, json { "amount" to value })

    /**
     * Sends the same {"amount": value} body as addToCart, but to the edit endpoint.
     */
    suspend fun setCartItemCount(
        id: Int,
        value: Int
    ): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto> =
        getRetrofitService().setItemCartCount(id, json { "amount" to value })

    suspend fun removeFromCart(id: Int): BaseElberexBean<ShopListItemsResponseDto, ShopItemErrorDto> =
        getRetrofitService().removeFromCart(id)

    fun getConditions(): Single<ConditionResponse> = getRetrofitService().getConditions()

    /**
     * The return type is inferred as BaseElberexBean<ShopOrderDto, ShopItemErrorDto>.
     */
    suspend fun createOrder() = getRetrofitService().createOrder()

    suspend fun getOrder(id: Int): BaseElberexBean<ShopOrderDto, Any> =
        getRetrofitService().getOrder(id)

    /**
     * Unlike the other wrappers, this one unwraps the bean: an error bean throws ProductException
     * inside map, so subscribers get it as the Single's error, and otherwise the success payload
     * is emitted.
     */
    fun getListOrders(page: Int, limit: Int) = getRetrofitService().getListOrders(page, limit).map {
        if (it.isError) throw ProductException(it.error)
        else it.success
    }

    suspend fun cancelOrder(orderId: Int): BaseElberexBean<Int, ShopItemErrorDto> =
        getRetrofitService().cancelOrder(orderId)

    suspend fun setNotReceived(orderId: Int): BaseElberexBean<Int, ShopItemErrorDto> =
        getRetrofitService().setNotReceived(orderId)

}
