package com.elberex.gift_store.data

import com.elberex.core.data.api.ErrorBean
import com.elberex.core.services.CodeException
import com.elberex.gift_store.data.dtos.ShopItemErrorDto

/**
 * A store error answered by the server, with its code and log.
 */
class ProductException(val error: ErrorBean<ShopItemErrorDto>?) :
    CodeException(error?.code ?: 0, error?.message)
