/*
 * Exposes the favorite widget mapper as a no-argument function; each call fetches it afresh from
 * the application's assembly, with no caching.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.FavoriteWidgetDtoToComponentDataMapper

object FavoriteWidgetMapperLoader : () -> FavoriteWidgetDtoToComponentDataMapper? {
    override fun invoke(): FavoriteWidgetDtoToComponentDataMapper =
        BaseApp.getApplication().assembly.getInstance(FavoriteWidgetDtoToComponentDataMapper::class.java)
}
