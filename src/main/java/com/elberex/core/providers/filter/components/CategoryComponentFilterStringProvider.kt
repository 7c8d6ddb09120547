package com.elberex.core.providers.filter.components

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.CoreStringProvider

/**
 * Ленивое получение [CoreStringProvider] из сборки приложения.
 * Используется в [CategoryComponentFilter].
 */
object CategoryComponentFilterStringProvider : () -> CoreStringProvider {

    override fun invoke(): CoreStringProvider {
        return BaseApp.application.assembly.getInstance(CoreStringProvider::class.java)
    }
}
