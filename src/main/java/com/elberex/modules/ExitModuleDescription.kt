/*
 * Holds the exit icon and a version label built once at construction. The label combines the
 * localized version text, the version string named by AppVersion, and the package versionCode in
 * parentheses on a new line, for example "<label>: 2.1\n(45)".
 */
package com.elberex.modules

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.AppVersion
import java.util.Locale

class ExitModuleDescription(context: Context) {
    val drawable: Int = R.drawable.ic_exit
    val version: String = String.format(
        Locale.getDefault(),
        "%1\$s: %2\$s\n(%3\$d)",
        context.getString(R.string.text_version),
        BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java),
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    )
}
