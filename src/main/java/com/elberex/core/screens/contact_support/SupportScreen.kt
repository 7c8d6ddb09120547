package com.elberex.core.screens.contact_support

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The support contacts: phone, mail, FAQ, Telegram and the support chat, as configured.
 */
class SupportScreen @Inject constructor(
    presenter: SupportPresenter,
    view: SupportView,
    interactor: SupportInteractor
) : Screen<BaseRouter, SupportPresenter, SupportView, SupportInteractor, ScreenArguments>(presenter, view, interactor)
