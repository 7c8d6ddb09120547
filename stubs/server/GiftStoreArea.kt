/*
 * Stand-in for the gift store part of the app's backend (see StandInServer): the store's
 * products (sorted and paged), each user's points, cart and orders (placing an order spends the
 * points and the stock; cancelling a new order gives them back), and the store's conditions.
 * Its state comes from data/giftstore.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class GiftStoreArea(private val server: StandInServer) : StandInServer.Area {

    class Order(val id: Int, var status: Int, var isNew: Int, var isChanged: Boolean, val createdAt: Long,
                var comment: String?, val products: List<Pair<Int, Int>>, val prices: Map<Int, Int>) {
        val totalPrice: Int get() = products.sumOf { (id, amount) -> (prices[id] ?: 0) * amount }
    }

    class Shopper(var points: Int, val cart: LinkedHashMap<Int, Int>, val orders: MutableList<Order>)

    private val data = server.data("giftstore")
    private val conditions = data["conditions"].asString
    val products: Map<Int, JsonObject> = data.getAsJsonArray("products").map { it.asJsonObject }.associateBy { it["id"].asInt }
    val shoppers: Map<Int, Shopper> = data.getAsJsonObject("users").entrySet().associate { (id, value) ->
        val user = value.asJsonObject
        id.toInt() to Shopper(
            user["points"].asInt,
            LinkedHashMap(user.getAsJsonObject("cart").entrySet().associate { it.key.toInt() to it.value.asInt }),
            user.getAsJsonArray("orders").map { it.asJsonObject }.map { order ->
                val items = order.getAsJsonArray("products").map { it.asJsonObject }
                Order(order["id"].asInt, order["status"].asInt, order["is_new"].asInt, order["is_changed"].asBoolean,
                    order["created_at"].asLong, order["comment"]?.takeIf { !it.isJsonNull }?.asString,
                    items.map { it["id"].asInt to it["amount"].asInt }, items.associate { it["id"].asInt to it["price"].asInt })
            }.toMutableList()
        )
    }
    private var nextOrderId = 100

    override fun handle(call: ApiCall): MockResponse? {
        if (call.segments.firstOrNull() != "shop") return null
        val shopper = shoppers[call.user] ?: return call.unauthorized()
        val s = call.segments
        return when {
            call.isCall("GET", "shop/products") -> productList(call, shopper)
            call.method == "GET" && s.size == 3 && s[1] == "products" ->
                products[s[2].toIntOrNull()]?.let { call.ok(state(shopper).apply { add("item", item(it, shopper)) }) }
                    ?: call.fail(7001, "No such product")
            call.method == "POST" && s.size == 5 && s[1] == "cart" && s[2] == "product" -> cartChange(call, shopper, s[3].toIntOrNull(), s[4])
            call.isCall("GET", "shop/cart") -> call.ok(cart(shopper))
            call.isCall("GET", "shop/conditions") -> call.ok(JsonObject().apply { addProperty("conditions", conditions) })
            call.isCall("POST", "shop/order/create") -> createOrder(call, shopper)
            call.isCall("GET", "shop/orders") -> orderList(call, shopper)
            s.size == 4 && s[1] == "order" -> {
                val order = shopper.orders.firstOrNull { it.id == s[2].toIntOrNull() } ?: return call.fail(7005, "No such order")
                when {
                    call.method == "GET" && s[3] == "view" -> {
                        order.isNew = 0
                        call.ok(order(order))
                    }
                    call.method == "POST" && s[3] == "reject" -> {
                        if (order.status != NEW) return call.fail(7006, "The order can no longer be cancelled")
                        order.status = CANCELED
                        shopper.points += order.totalPrice
                        order.products.forEach { (id, amount) -> restock(id, amount) }
                        call.ok(1)
                    }
                    call.method == "POST" && s[3] == "set-not-received" -> {
                        order.status = NOT_RECEIVED
                        call.ok(1)
                    }
                    else -> null
                }
            }
            else -> null
        }
    }

    private fun productList(call: ApiCall, shopper: Shopper): MockResponse {
        val sorted = when (call.query("sort")) {
            "cheap" -> products.values.sortedBy { it["price"].asInt }
            "expensive" -> products.values.sortedByDescending { it["price"].asInt }
            "new" -> products.values.sortedByDescending { it["created_at"].asLong }
            "old" -> products.values.sortedBy { it["created_at"].asLong }
            else -> products.values.sortedBy { it["id"].asInt }
        }
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: 20
        return call.ok(state(shopper).apply {
            add("items", JsonArray().apply { sorted.drop((page - 1) * perPage).take(perPage).forEach { add(item(it, shopper)) } })
            add("meta", meta(sorted.size, page, perPage))
        })
    }

    /** add: amount more; edit: amount in all; delete: out of the cart. */
    private fun cartChange(call: ApiCall, shopper: Shopper, id: Int?, action: String): MockResponse? {
        val product = products[id] ?: return call.fail(7001, "No such product")
        val productId = id!!
        val amount = call.body["amount"]?.asInt ?: 0
        val wanted = when (action) {
            "add" -> (shopper.cart[productId] ?: 0) + amount
            "edit" -> amount
            "delete" -> 0
            else -> return null
        }
        if (wanted > 0) {
            if (!isAvailable(product)) return call.fail(7001, "Not available", log(productId, 0))
            if (!isUnlimited(product) && wanted > product["available_count"].asInt) {
                return call.fail(7002, "Not enough in stock", log(productId, product["available_count"].asInt))
            }
            shopper.cart[productId] = wanted
        } else {
            shopper.cart.remove(productId)
        }
        return call.ok(cart(shopper))
    }

    private fun createOrder(call: ApiCall, shopper: Shopper): MockResponse {
        if (shopper.cart.isEmpty()) return call.fail(7004, "The cart is empty")
        shopper.cart.forEach { (id, amount) ->
            val product = products.getValue(id)
            if (!isAvailable(product)) return call.fail(7001, "Not available", log(id, 0))
            if (!isUnlimited(product) && amount > product["available_count"].asInt) {
                return call.fail(7002, "Not enough in stock", log(id, product["available_count"].asInt))
            }
        }
        val total = totalPrice(shopper)
        if (total > shopper.points) return call.fail(7003, "Not enough points")
        val order = Order(nextOrderId++, NEW, 1, false, System.currentTimeMillis() / 1000, null,
            shopper.cart.map { it.key to it.value }, shopper.cart.keys.associateWith { products.getValue(it)["price"].asInt })
        shopper.points -= total
        order.products.forEach { (id, amount) -> restock(id, -amount) }
        shopper.cart.clear()
        shopper.orders.add(0, order)
        return call.ok(order(order))
    }

    private fun orderList(call: ApiCall, shopper: Shopper): MockResponse {
        val page = call.query("page")?.toIntOrNull() ?: 1
        val perPage = call.query("per_page")?.toIntOrNull() ?: 20
        return call.ok(JsonObject().apply {
            add("meta", meta(shopper.orders.size, page, perPage))
            add("orders", JsonArray().apply {
                shopper.orders.drop((page - 1) * perPage).take(perPage).forEach { order ->
                    add(JsonObject().apply {
                        addProperty("id", order.id)
                        addProperty("status", order.status)
                        addProperty("is_new", order.isNew)
                        addProperty("is_changed", order.isChanged)
                        addProperty("created_at", order.createdAt)
                        addProperty("total_price", order.totalPrice)
                    })
                }
            })
        })
    }

    private fun order(order: Order) = JsonObject().apply {
        addProperty("id", order.id)
        addProperty("status", order.status)
        addProperty("created_at", order.createdAt)
        addProperty("total_price", order.totalPrice)
        addProperty("comment", order.comment)
        add("products", JsonArray().apply {
            order.products.forEach { (id, amount) ->
                add(products.getValue(id).deepCopy().apply {
                    addProperty("amount", amount)
                    addProperty("price", order.prices[id])
                    addProperty("is_available", 1)
                })
            }
        })
    }

    private fun cart(shopper: Shopper) = state(shopper).apply {
        add("items", JsonArray().apply { shopper.cart.keys.forEach { add(item(products.getValue(it), shopper)) } })
        addProperty("total_price", totalPrice(shopper))
    }

    private fun item(product: JsonObject, shopper: Shopper) = product.deepCopy().apply {
        remove("created_at")
        addProperty("amount", shopper.cart[product["id"].asInt] ?: 0)
        addProperty("is_available", if (isAvailable(product)) 1 else 0)
    }

    private fun state(shopper: Shopper) = JsonObject().apply {
        addProperty("points", shopper.points)
        addProperty("cart_count", shopper.cart.values.sum())
        addProperty("has_new_orders", if (shopper.orders.any { it.isNew == 1 }) 1 else 0)
    }

    private fun meta(total: Int, page: Int, perPage: Int) = JsonObject().apply {
        addProperty("total_count", total)
        addProperty("page_count", maxOf(1, (total + perPage - 1) / perPage))
        addProperty("current_page", page)
        addProperty("per_page", perPage)
    }

    private fun log(productId: Int, available: Int) = JsonObject().apply {
        addProperty("product_id", productId)
        addProperty("available_count", available)
    }

    private fun totalPrice(shopper: Shopper) = shopper.cart.entries.sumOf { (id, amount) -> products.getValue(id)["price"].asInt * amount }

    private fun isUnlimited(product: JsonObject) = product["is_unlimited"].asInt == 1

    private fun isAvailable(product: JsonObject) = isUnlimited(product) || product["available_count"].asInt > 0

    private fun restock(id: Int, delta: Int) {
        val product = products[id] ?: return
        if (!isUnlimited(product)) product.addProperty("available_count", product["available_count"].asInt + delta)
    }

    companion object {
        const val NEW = 0
        const val CANCELED = 3
        const val NOT_RECEIVED = 6
    }
}
