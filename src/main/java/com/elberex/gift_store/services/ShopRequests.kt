package com.elberex.gift_store.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.CodeException
import com.elberex.gift_store.data.ProductException
import com.elberex.gift_store.data.ShopUserStorage
import com.elberex.gift_store.data.dtos.ShopItemErrorDto
import com.elberex.gift_store.data.dtos.ShopListItemsResponseDto

/**
 * The payload of a store answer; a server error becomes a [ProductException] (a [CodeException]
 * with the server's code).
 */
@Suppress("UNCHECKED_CAST")
internal fun <S> BaseElberexBean<S, *>.successOrThrow(): S {
    error?.let { throw ProductException(it as com.elberex.core.data.api.ErrorBean<ShopItemErrorDto>) }
    return success ?: throw CodeException(0, "empty answer")
}

/** Keeps the user's store state that a list answer carries. */
internal fun ShopUserStorage.update(response: ShopListItemsResponseDto) {
    update(response.points, response.cartCount, response.hasNewOrders)
}
