/*
 * Exposes the program widget mapper as a no-argument function; each call fetches it afresh from
 * the application's assembly, with no caching.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.ProgramWidgetDtoToComponentDataMapper

object ProgramWidgetMapperLoader : () -> ProgramWidgetDtoToComponentDataMapper? {
    override fun invoke(): ProgramWidgetDtoToComponentDataMapper =
        BaseApp.getApplication().assembly.getInstance(ProgramWidgetDtoToComponentDataMapper::class.java)
}
