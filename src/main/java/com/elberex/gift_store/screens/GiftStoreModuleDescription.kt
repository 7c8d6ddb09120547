/*
 * Describes the gift store module to the core module system, supplying a drawer icon and a
 * localized default title for the given numeric id.
 */
package com.elberex.gift_store.screens

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription
import com.elberex.gift_store.R

class GiftStoreModuleDescription : ElberexModuleDescription {

    constructor(id: Int) : super(id)

    override fun getDrawable(): Int {
        return R.drawable.ic_drawer_giftshop
    }

    override fun getDefaultTitle(context: Context): String {
        return context.getString(R.string.giftstore_title_text)
    }

}
