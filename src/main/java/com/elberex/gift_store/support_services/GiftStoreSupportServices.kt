package com.elberex.gift_store.support_services

import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.gift_store.screens.GiftStoreModuleDescription

/**
 * The gift store's support services (module type "shop"): its drawer description.
 */
class GiftStoreSupportServices : SupportServicesCreator {
    override fun getType(): String = "shop"

    override fun createDescription(moduleId: Int): GiftStoreModuleDescription =
        GiftStoreModuleDescription(moduleId)
}
