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

    /** The same as [getService], read as a property. */
    val service: Service
        @JvmName("service") get() = getService()

    @JvmStatic
    fun getLibComponent(): LibComponent = CarrotLib.libComponents
}
