package com.elberex.gift_store

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ErrorComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.PriceComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.UserInputIntComponent
import com.elberex.core.parser.Deeplink
import com.elberex.core.services.CodeException
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.gift_store.deeplinks.GiftStoreParser
import com.elberex.gift_store.deeplinks.WebUrlConsts
import com.elberex.gift_store.screens.cart.CartInteractor
import com.elberex.gift_store.screens.cart.CartPresenter
import com.elberex.gift_store.screens.details.ShopDetailsInteractor
import com.elberex.gift_store.screens.main.ShopMainInteractor
import com.elberex.gift_store.screens.order_details.OrderDetailsInteractor
import com.elberex.gift_store.screens.orders.OrdersInteractor
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The gift store's jobs against the backend stand-in: browsing the gifts (K1), a gift's details
 * and putting it into the cart (K2), the cart and ordering for points (K3), orders, their details,
 * cancelling and "not received" (K4), the conditions (K5), and the store's links.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class GiftStoreJobsTest {

    companion object {
        init {
            StandInApp.extraContainers += { GiftStoreTestBindings(it) }
        }
    }

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun signIn() {
        // The device is online (the interactors check it before each call).
        connectNetwork(app)
        signInAsAnna(app)
    }

    private fun <T> expectCode(code: Int, block: suspend () -> T) = runBlocking {
        try {
            block()
            fail("expected error $code")
        } catch (e: CodeException) {
            assertEquals(code, e.code)
        }
    }

    @Test
    fun giftsAreListedInTheChosenSortingWithTheUsersPoints() = runBlocking {
        val interactor = ShopMainInteractor()
        val (cheap, isLast) = interactor.getProducts(GiftStoreApiService.SORT_CHEAP, 1, 20)
        assertEquals(listOf("Notebook", "Mug", "T-shirt", "Day off"), cheap.map { it.get(TitleComponent::class.java)?.title })
        assertTrue(isLast)
        assertEquals(500, interactor.userStorage.points)
        // The notebook is out of stock: it carries the "not available" error instead of being enabled.
        assertEquals(7001, cheap.first().get(ErrorComponent::class.java)?.code)

        val (firstPage, firstIsLast) = interactor.getProducts(GiftStoreApiService.SORT_EXPENSIVE, 1, 3)
        assertEquals(listOf(3, 2, 1), firstPage.map { it.get(IdComponent::class.java)?.id })
        assertFalse(firstIsLast)
        assertEquals(listOf(4), interactor.getProducts(GiftStoreApiService.SORT_EXPENSIVE, 2, 3).first.map { it.get(IdComponent::class.java)?.id })
        assertEquals("GET shop/products", server.calls.last())
    }

    @Test
    fun giftDetailsAndAddingToTheCart() = runBlocking {
        val interactor = ShopDetailsInteractor()
        val mug = interactor.getProduct(1)
        assertEquals("Mug", mug.name)
        assertEquals(0, mug.amount)

        assertEquals(1, interactor.addToCart(1))
        assertEquals(2, interactor.addToCart(1))
        assertEquals(2, interactor.userStorage.cartCount)
        // More than the stock, or an item out of stock, is refused with the server's code.
        expectCode(7002) { interactor.addToCart(1, 10) }
        expectCode(7001) { interactor.addToCart(4) }
    }

    @Test
    fun cartIsOrderedForPointsOnlyWhenThereAreEnough() = runBlocking {
        val cart = CartInteractor()
        cart.add(2, 2)
        var state = cart.getCart()
        assertEquals(600L, state.totalPrice)
        assertEquals(2, state.items.single().get(UserInputIntComponent::class.java)?.input)

        expectCode(CartPresenter.CODE_NOT_ENOUGH_POINTS) { cart.createOrder() }

        state = cart.setCount(2, 1)
        assertEquals(300L, state.totalPrice)
        val order = cart.createOrder()
        assertEquals(0, order.status)
        assertEquals(200, cart.userStorage.points)
        assertTrue(cart.userStorage.hasNewOrders)
        assertTrue(cart.getCart().items.isEmpty())
    }

    @Test
    fun removingAGiftEmptiesTheCartAndUndoPutsItBack() = runBlocking {
        val cart = CartInteractor()
        cart.add(1, 3)
        assertTrue(cart.remove(1).items.isEmpty())
        assertEquals(3, cart.add(1, 3).items.single().get(UserInputIntComponent::class.java)?.input)
    }

    @Test
    fun ordersAreListedAndTheirDetailsShown() = runBlocking {
        val orders = app.provide<OrdersInteractor>().getOrders(1, 20).blockingGet()
        assertEquals(1, orders.meta.totalCount)
        assertEquals(10, orders.orders.single().id)

        val details = OrderDetailsInteractor().getOrder(10)
        assertEquals(2, details.get(TypeIdComponent::class.java)?.typeId)
        assertEquals(100L, details.get(PriceComponent::class.java)?.price)
        assertEquals("Take it at the front desk", details.get(CommentComponent::class.java)?.comment)
        assertEquals(1, details.get(ListComponent::class.java)?.items?.size)
    }

    @Test
    fun aNewOrderCanBeCancelledAndADoneOneReportedAsNotReceived() = runBlocking {
        val cart = CartInteractor()
        cart.add(1, 1)
        val order = cart.createOrder()
        assertEquals(400, cart.userStorage.points)

        val details = OrderDetailsInteractor()
        assertNull(details.cancelOrder(order.id!!).error)
        assertEquals(3, details.getOrder(order.id!!).get(TypeIdComponent::class.java)?.typeId)
        assertEquals(500, server.giftStore.shoppers.getValue(1).points)

        // A done order can't be cancelled any more, but it can be reported as not received.
        assertEquals(7006, details.cancelOrder(10).error?.code)
        assertNull(details.setNotReceived(10).error)
        assertEquals(6, details.getOrder(10).get(TypeIdComponent::class.java)?.typeId)
    }

    @Test
    fun conditionsAreReadFromTheServer() {
        val conditions = app.provide<GiftStoreApiService>().getConditions().blockingGet()
        assertTrue(conditions.success?.conditions.orEmpty().contains("10 working days"))
    }

    @Test
    fun storeLinksOpenAGiftOrAnOrder() {
        val parser = GiftStoreParser()
        val order = parser.parse(Deeplink("https://learn.example.com/orders/10"))
        assertEquals(WebUrlConsts.Action.ORDERS, order.action)
        assertEquals("10", order.id)

        val gift = parser.parse(Deeplink("https://learn.example.com/store/3"))
        assertEquals(WebUrlConsts.Action.STORE, gift.action)
        assertEquals("3", gift.id)

        assertNull(parser.parse(Deeplink("https://learn.example.com/")).id)
    }
}
