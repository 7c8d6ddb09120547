package com.elberex.modules.auth

import android.net.Uri
import com.elberex.ElberexApp
import com.elberex.auth_api.AuthFeatureApi
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.splash.SplashScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.Url
import com.elberex.core.screens.MainModuleArguments
import com.elberex.modules.MainModule
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The sign-in module's router in this app (module 43770, the start module): it opens on the
 * splash with the link the app was started with, and leaves for the main container (module
 * 43798), which then opens that link or the company's first module.
 */
class ElberexAuthRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>
) : AuthRouter(router) {

    private var deeplink: String? = null

    override fun start(deeplink: Deeplink?) {
        // The sign-in feature registers its providers (the splash's view model, ...) when made.
        BaseApp.getApplication().assembly.getInstance(AuthFeatureApi::class.java)
        this.deeplink = deeplink?.toString()
        addScreenToBuffer { navigate(toSplashScreen(this.deeplink)) }
    }

    override fun startMainScreen() {
        // Right after the sign-in steps the splash runs once more: signed in now, it loads the
        // company's modules and content, then comes back here from its last step.
        if (currentScreen !is SplashScreen) {
            navigate(toSplashScreen(deeplink))
            return
        }
        val moduleManager = BaseApp.getApplication().moduleManager
        val mainModule = moduleManager.getModule(MainModule.MODULE_ID) ?: return
        // The link the app was opened with goes on to the main module, which forwards to it; a
        // link still to be converted (postConvert) is converted and opened by the main screen, as is
        // a link kept before the modules were known (its postConvert query).
        (module?.arguments as? MainModuleArguments)
            ?.takeIf { it.url != null && it.intent?.getBooleanExtra(ElberexApp.POST_CONVERT, false) != true }
            ?.let {
                val url = Url(it.url!!)
                if (url.queries.remove(ElberexApp.POST_CONVERT) != null) {
                    it.intent?.setData(Uri.parse(url.stringUrl))?.putExtra(ElberexApp.POST_CONVERT, true)
                } else mainModule.arguments = it
            }
        moduleManager.router.setNewRoot(mainModule)
    }
}
