package com.elberex.core.providers.filter.components

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter

/**
 * Ленивое получение [ContentTypeConverter] из сборки приложения.
 * Используется в [DeadlineStatusComponentFilter].
 */
object DeadlineStatusComponentFilterContentTypeConverter : () -> ContentTypeConverter {

    override fun invoke(): ContentTypeConverter {
        return BaseApp.application.assembly.getInstance(ContentTypeConverter::class.java)
    }
}
