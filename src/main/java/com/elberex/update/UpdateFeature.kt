/*
 * Implements the update feature's public API. It routes updates through the market router, exposes
 * the update screen class and a forward navigation to that screen, and pulls the update API
 * service from the application's assembly.
 */
package com.elberex.update

import android.app.Activity
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.navigation.ScreenNavigation
import com.elberex.screens.Screen
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.update.market.MarketUpdateRouter
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.update_api.UpdateRouter
import com.elberex.update_api.network.UpdateApiService
import com.elberex.update_common.UpdateScreen

class UpdateFeature : UpdateFeatureApi {

    override fun getRouter(activity: Activity): UpdateRouter {
        return MarketUpdateRouter(activity)
    }

    override fun getUpdateScreenClass(): Class<out Screen<*, *, *, *, *>> {
        return UpdateScreen::class.java
    }

    override fun getUpdateScreenNavigation(): ScreenNavigation.Forward = ScreenNavigation.Forward(UpdateScreen::class.java)

    override fun updateApiService(): UpdateApiService {
        // The service is looked up in the application assembly on each call rather than held by
        // this object.
        return BaseApp.getApplication().assembly.getInstance(UpdateApiService::class.java)
    }

    companion object {
        fun createDependencies(): DependencyContainer {
            return object : DependencyContainer {
            }
        }
    }
}
