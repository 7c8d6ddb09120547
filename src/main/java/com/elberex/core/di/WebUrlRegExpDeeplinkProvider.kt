package com.elberex.core.di

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsUnitedBuild
import javax.inject.Provider
import kotlin.text.Regex

/**
 * Supplies the pattern that recognises incoming web URLs as deep links; both variants are built
 * once on first use.
 */
class WebUrlRegExpDeeplinkProvider : Provider<Regex> {

    private val isUnitedBuild: Boolean by lazy {

        BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType,
            IsUnitedBuild::class.java
        )
    }

    private val webUrlRegExp: Regex by lazy {

        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)

        // Scheme, host and path are matched literally; only subdomain labels may precede the host.
        val regExpString = String.format(
            "^%s://([^/?#@]+\\.)?%s%s/.*",
            Regex.escape(context.getString(R_2.string.config_web_scheme)),
            Regex.escape(context.getString(R_2.string.config_web_host_name)),
            Regex.escape(context.getString(R_2.string.config_web_path))
        )

        Regex(regExpString)
    }

    private val webUrlUnitedRegExp: Regex by lazy {

        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)

        // United pattern omits the path, so any URL on the scheme and host matches, whatever the
        // company segment. Scheme and host are matched literally, as above.
        val regExpString = String.format(
            "^%s://([^/?#@]+\\.)?%s/.*",
            Regex.escape(context.getString(R_2.string.config_web_scheme)),
            Regex.escape(context.getString(R_2.string.config_web_host_name))
        )

        Regex(regExpString)
    }

    override fun get(): Regex {

        return if (isUnitedBuild) webUrlUnitedRegExp else webUrlRegExp
    }
}
