/*
 * Builds the base web deeplink URL supplied through dependency injection. The united-build flag
 * picks one of two strings, and each string is formatted lazily from resources only when first
 * needed.
 */
package com.elberex.core.di

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsUnitedBuild
import javax.inject.Provider

class WebUrlDeeplinkProvider : Provider<String> {

    private val isUnitedBuild: Boolean by lazy {

        BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType,
            IsUnitedBuild::class.java
        )
    }

    private val webUrlDeeplink: String by lazy {

        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)

        String.format(
            "%s://%s%s/",
            context.getString(R_2.string.config_web_scheme),
            context.getString(R_2.string.config_web_host_name),
            context.getString(R_2.string.config_web_path)
        )
    }

    private val webUrlUnitedDeeplink: String by lazy {

        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)

        String.format(
            "%s://%s/%s/",
            context.getString(R_2.string.config_web_scheme),
            context.getString(R_2.string.config_web_host_name),
            "<company_id>"
        )
    }

    override fun get(): String {

        return if (isUnitedBuild) webUrlUnitedDeeplink else webUrlDeeplink
    }
}
