/*
 * On every call, fetches the ContentTypeConverter from the application assembly, as a no-argument
 * function returning Any?.
 */
package com.elberex.myteam.data

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ContentTypeConverter

object LazyInjectContentTypeConverter : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance(ContentTypeConverter::class.java)
    }
}
