/*
 * Wraps OAuth2Screen as the child screen of the shared wrapper, with the framework action bar
 * disabled and a layout that carries its own toolbar. The constructor only forwards the injected
 * presenter, view and interactor to WrapperScreen.
 */
package com.elberex.authorization.screens.auth2_screen

import com.elberex.authorization.R_2
import com.elberex.core.screens.wrapper_screen.WrapperAndroidView
import com.elberex.core.screens.wrapper_screen.WrapperPresenter
import com.elberex.core.screens.wrapper_screen.WrapperScreen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class OAuth2WrapperScreen @Inject constructor(
    presenter: WrapperPresenter,
    view: WrapperAndroidView,
    interactor: Interactor
) : WrapperScreen(
    presenter,
    view,
    interactor
) {
    override val childMainScreen: Class<OAuth2Screen>
        get() = OAuth2Screen::class.java

    /**
     * Returns true to match the custom-toolbar layout below.
     */
    override fun isCustomToolbar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R_2.layout.screen_container_with_custom_toolbar
}
