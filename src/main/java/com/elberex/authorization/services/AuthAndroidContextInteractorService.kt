package com.elberex.authorization.services

import com.elberex.core.services.network.NetworkStateProvider
import java.io.File
import javax.inject.Inject

/**
 * What the sign-in screens ask of the device: whether it is online and whether it is rooted
 * (then a saved password is not safe).
 */
class AuthAndroidContextInteractorService @Inject constructor(
    private val networkStateProvider: NetworkStateProvider
) {
    val isOnline: Boolean
        get() = networkStateProvider.isConnected()

    val isRootEnabled: Boolean
        get() = ROOT_PATHS.any { File(it).exists() }

    private companion object {
        val ROOT_PATHS = listOf("/system/xbin/su", "/system/bin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}
