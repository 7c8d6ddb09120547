/*
 * Turns a ShopItemDto into a ComponentData by adding one component for each field that is present,
 * so a null field leaves its component out. The price, count and availability-date text come from
 * a string provider fetched lazily from the application's assembly on first use. The mutable flag
 * decides how the item ends. Read-only items get their amount as a count and are marked enabled
 * and locked. Mutable items are marked enabled or carry an error, depending on isAvailable.
 */
package com.elberex.gift_store.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ErrorComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageOptionsComponent
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.PriceComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UserInputIntComponent
import com.elberex.core.toBoolean
import com.elberex.gift_store.GiftStoreStringProvider
import com.elberex.gift_store.data.dtos.ShopItemDto

internal class ShopItemMapper(val mutable: Boolean = false) {

    private val stringProvider: GiftStoreStringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(GiftStoreStringProvider::class.java)
    }

    fun map(item: ShopItemDto): ComponentData = ComponentData {
        item.id?.toInt()?.also { +IdComponent(id = it) }
        item.name?.also { +TitleComponent(title = it) }
        item.description?.also { +DescriptionComponent(content = it) }
        item.image?.also { +ImageComponent(image = it) }
        item.images?.also { +ImageOptionsComponent(image = it) }
        // The stock count is added only when isUnlimited is false; with it set, no count appears
        // even if availableCount is present.
        item.availableCount?.toLong()
            ?.takeIf { !item.isUnlimited.toBoolean() }
            ?.also {
                +CountComponent(
                    count = it,
                    string = stringProvider.getCountString(it.toInt())
                )
            }
        item.isHit?.takeIf { it.toBoolean() }?.also { +IsNewComponent }
        // An availableTill of zero or less adds no date component.
        item.availableTill?.takeIf { it > 0L }
            ?.also { +StringDateComponent(date = stringProvider.getAvailableTillString(it)) }
        item.price?.toLong()?.also {
            +PriceComponent(price = it, string = stringProvider.getPriceString(it.toInt()))
        }
        item.isFavorite?.takeIf { it.toBoolean() }?.also { +IsFavoriteComponent }
        item.amount?.toInt()?.also { +UserInputIntComponent(userInput = it) }
        item.sku?.takeIf { it.isNotEmpty() }?.also { +CategoryTitleComponent(title = it) }
        // In read-only mode a present amount adds a second CountComponent after any stock count,
        // so the result can hold two count components.
        if (!mutable) {
            item.amount?.toInt()
                ?.also { +CountComponent(count = it.toLong(), string = stringProvider.getCountString(it)) }
            +IsEnabledComponent
            +IsLockComponent
        } else {
            if (item.isAvailable.toBoolean()) {
                +IsEnabledComponent
            } else {
                +ErrorComponent(
                    code = 7001,
                    message = stringProvider.getNotAvailableString()
                )
            }
        }
    }

}
