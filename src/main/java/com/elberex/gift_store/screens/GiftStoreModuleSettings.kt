package com.elberex.gift_store.screens

import com.google.gson.annotations.SerializedName

/**
 * The store module's settings: the e-mail that order questions go to.
 */
class GiftStoreModuleSettings(
    @SerializedName("store_support_email") val storeSupportEmail: String? = null
)
