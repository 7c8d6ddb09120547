package com.elberex.core.services.geolocation

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.elberex.core.app.BaseApp

internal class FakeLocationChecker {
    val context = BaseApp
        .getApplication()
        .provide<Context>()

    /**
     * Проверяет, есть ли среди установленных приложений такое, у которого нет системного флага
     * и которое запрашивает разрешение на фиктивное местоположение
     */
    fun isFromMockProvider(): Boolean {
        // This is true if at least one installed package qualifies, and false when no package
        // does.
        return getInstalledApplications()
            .any(::hasMockPermissions)
    }

    private fun getInstalledApplications(): List<PackageInfo> {
        // From API 33 the flags must be wrapped in PackageInfoFlags. Older versions use the int
        // overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager
                .getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
        }
    }

    private fun hasMockPermissions(info: PackageInfo): Boolean {
        // A set FLAG_SYSTEM bit in applicationInfo flags counts as system resources. A missing applicationInfo
        // counts as having none.
        val hasSystemResources = info.applicationInfo?.let { (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 } ?: false
        return !hasSystemResources && info.requestedPermissions.orEmpty()
            .contains(MANIFEST_MOCK_LOCATION_PERMISSION)
    }

    companion object {
        const val MANIFEST_MOCK_LOCATION_PERMISSION =
            "android.permission.ACCESS_MOCK_LOCATION"
    }
}
