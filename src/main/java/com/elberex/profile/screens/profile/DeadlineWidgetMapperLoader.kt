/*
 * Exposes the deadline widget mapper as a no-argument function; each call fetches it afresh from
 * the application's assembly, with no caching.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.DeadlineWidgetDtoToComponentDataMapper

object DeadlineWidgetMapperLoader : () -> DeadlineWidgetDtoToComponentDataMapper? {
    override fun invoke(): DeadlineWidgetDtoToComponentDataMapper =
        BaseApp.getApplication().assembly.getInstance(DeadlineWidgetDtoToComponentDataMapper::class.java)
}
