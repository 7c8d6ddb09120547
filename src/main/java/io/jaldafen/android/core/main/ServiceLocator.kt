package io.jaldafen.android.core.main

import di.LibComponent
import io.jaldafen.android.lib.CarrotLib

/**
 * Where the library's parts find the set-up CarrotLib and its component.
 */
object ServiceLocator {

    class Service(val carrotLib: CarrotLib)

    @Volatile
    private var current: Service? = null

    @JvmStatic
    fun init(carrotLib: CarrotLib) {
        current = Service(carrotLib)
    }

    @JvmStatic
    fun getService(): Service = current ?: throw IllegalStateException("CarrotLib.setup() was not called")

    @JvmStatic
    fun getLibComponent(): LibComponent = CarrotLib.libComponents
}
