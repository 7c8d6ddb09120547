/*
 * Exposes the month focus widget mapper as a no-argument function; each call fetches it afresh
 * from the application's assembly, with no caching.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.MonthFocusWidgetDtoToComponentDataMapper

object MonthFocusWidgetMapperLoader : () -> MonthFocusWidgetDtoToComponentDataMapper? {
    override fun invoke(): MonthFocusWidgetDtoToComponentDataMapper =
        BaseApp.getApplication().assembly.getInstance(MonthFocusWidgetDtoToComponentDataMapper::class.java)
}
