package com.elberex.gift_store

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import server.ApiCall
import server.GiftStoreArea
import server.StandInServer

/**
 * The gift store as the app shows it: started from the launcher, signed in with the stand-in's first
 * account (anna, 500 points, one handed-out order), the store (module 6, switched on here) opened from the side menu.
 */
class GiftStoreJobsTest : WholeAppTest() {

    private val anna get() = server.giftStore.shoppers.getValue(1)

    @Before
    fun storeOn() = store(true)

    private fun store(on: Boolean) = server.core.companies.getValue(1).getAsJsonArray("modules")
        .first { it.asJsonObject["id"].asInt == 6 }.asJsonObject.addProperty("available", on)

    private fun openStore(): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "Gift store")
        driver.shows(main, driver.string("giftstore_orders_text"))
        return main
    }

    /** Runs the toolbar's action [id] (the cart) as a tap on it does. */
    private fun toolbarAction(main: MainActivity, id: Int) {
        val toolbar = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.menu.findItem(id) != null } }
        toolbar.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun giftsAreListedWithTheUsersPointsAndWhatIsOutOfStock() {
        val main = openStore()
        driver.shows(main, "I have 500 points", "Mug", "100 points", "Hit", "T-shirt", "Day off", "Notebook", driver.string("giftstore_not_available_text"))
        assertTrue(server.calls.containsAll(listOf("GET shop/products", "GET shop/cart")))
    }

    @Test
    fun aGiftsDetailsShowAndItGoesIntoTheCart() {
        val main = openStore()
        driver.tap(main, "Mug")
        driver.shows(main, "MUG-01", "A white mug with the company logo.")
        driver.tap(main, driver.string("giftstore_add_to_cart_button_text"))
        driver.shows(main, "In cart: 1")
        assertTrue(server.calls.contains("POST shop/cart/product/1/add"))
        assertEquals(mapOf(1 to 1), anna.cart.toMap())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCartIsOrderedForPoints() {
        anna.cart[2] = 1
        anna.cart[1] = 1
        val main = openStore()
        driver.showsHomeBar(main)
        toolbarAction(main, R.id.cart)
        // "-" on a gift counted 1 takes it out; the message that says so puts it back
        driver.tap(main, "-")
        driver.waitFor { server.calls.firstOrNull { it.endsWith("/delete") } }
        driver.shows(main, driver.string("giftstore_gift_deleted_text"))
        driver.tap(main, driver.string("giftstore_restore_button_text"))
        driver.shows(main, "Order for 400 points")
        driver.tap(main, "Order for 400 points")
        driver.shows(main, driver.string("giftstore_order_created_text"))
        assertTrue(server.calls.contains("POST shop/order/create"))
        assertEquals(100, anna.points)
        assertTrue(anna.cart.isEmpty())
        // Back in the store each gift's stock reads what the order left: Mug 5 and T-shirt 2 before.
        driver.tap(driver.dialog()!!.window!!.decorView, driver.string("giftstore_return_to_store_text"))
        driver.shows(main, "I have 100 points", "4 pcs.", "1 pcs.")
        // The store's own bar again: the menu icon with its dot, and the side menu can be pulled out
        driver.showsHomeBar(main)
    }

    @Test
    fun aNewOrderIsCancelledFromItsDetails() {
        anna.points = 400
        anna.orders.add(0, GiftStoreArea.Order(100, GiftStoreArea.NEW, 1, false, 1700600000, null, listOf(1 to 1), mapOf(1 to 100)))
        val main = openStore()
        driver.tap(main, driver.string("giftstore_orders_text"))
        driver.tap(main, "~No. 100")
        // Restore on the message keeps the order; without it the cancel is sent
        driver.tap(main, driver.string("giftstore_cancel_order_button"))
        driver.tap(main, driver.string("giftstore_restore_button_text"))
        repeat(30) { driver.step() }
        assertFalse(server.calls.contains("POST shop/order/100/reject"))
        driver.tap(main, driver.string("giftstore_cancel_order_button"))
        driver.shows(main, driver.string("giftstore_canceled_status_text"))
        assertTrue(server.calls.contains("POST shop/order/100/reject"))
        assertEquals(500, anna.points)
    }

    @Test
    fun aCartTheServerRefusesIsToldAndNotAskedForOverAndOver() {
        anna.cart[1] = 1
        val main = openStore()
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall) = if (call.isCall("GET", "shop/cart")) call.fail(7008, "The cart is closed") else null
        })
        val before = server.calls.count { it == "GET shop/cart" }
        toolbarAction(main, R.id.cart)
        driver.shows(main, driver.string("common_internet_connect_error_alert_text"))
        repeat(30) { driver.step() }
        assertEquals(1, server.calls.count { it == "GET shop/cart" } - before)
    }

    @Test
    fun theConditionsOfReceivingGiftsAreReadFromTheCart() {
        anna.cart[1] = 1
        val main = openStore()
        toolbarAction(main, R.id.cart)
        driver.waitFor { main.findViewById<View>(R.id.conditions)?.takeIf { it.isShown } }.performClick()
        driver.shows(main, driver.string("giftstore_conditions_text"), "10 working days")
        assertTrue(server.calls.contains("GET shop/conditions"))
    }
}
