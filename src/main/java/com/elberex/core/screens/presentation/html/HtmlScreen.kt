package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * An HTML material in a web view.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class HtmlScreen @Inject constructor(
    presenter: HtmlPresenter,
    view: HtmlAndroidView,
    interactor: Interactor
) : Screen<RouterWrapper, HtmlPresenter, HtmlAndroidView, Interactor, HtmlArguments>(presenter, view, interactor), ContentScreen
