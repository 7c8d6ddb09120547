package com.elberex.authorization.screens.info_united_url

import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/** "How do I get a portal?": the sales team's e-mail opens the mail app. */
class InfoUnitedUrlPresenter @Inject constructor(
    private val emailAppLauncher: EmailAppLauncher
) : Presenter<RouterWrapper, InfoUnitedUrlView, Interactor, ScreenArguments>() {

    fun openEmail(email: String) {
        emailAppLauncher.start(null, false, email)
    }
}
