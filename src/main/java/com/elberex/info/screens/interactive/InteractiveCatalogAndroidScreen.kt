package com.elberex.info.screens.interactive

import com.elberex.info.InfoAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/**
 * An interactive HTML catalog; it has its own toolbar.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class InteractiveCatalogAndroidScreen @Inject constructor(
    presenter: InteractiveCatalogPresenter,
    view: InteractiveCatalogAndroidView,
    interactor: InteractiveCatalogInteractor
) : Screen<InfoAndroidRouter, InteractiveCatalogPresenter, InteractiveCatalogAndroidView, InteractiveCatalogInteractor, InteractiveCatalogArguments>(presenter, view, interactor)
