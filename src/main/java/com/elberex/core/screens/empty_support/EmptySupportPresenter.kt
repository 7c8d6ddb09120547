/*
 * Decides whether the empty-support screen offers its support button, and opens the support
 * contacts screen when the button is tapped. On view creation it reads the configuration once and
 * hides the button only when no contact channel is configured.
 */
package com.elberex.core.screens.empty_support

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

class EmptySupportPresenter: Presenter<BaseRouter, EmptySupportAndroidView, Interactor, ScreenArguments>() {

    private val configurationManager = (BaseApp.getApplication().getAssembly().getInstance(ConfigurationManager::class.java))

    override fun viewCreated() {
        super.viewCreated()
        val configuration = configurationManager.getConfiguration()
        // Mail, phone and FAQ count only when non-null and non-empty, while live chat counts
        // whenever supportChat is non-null.
        val showEmail = configuration.support?.mail.isNullOrEmpty().not()
        val showLiveChat = configuration.supportChat != null
        val showPhone = configuration.support?.phone.isNullOrEmpty().not()
        val showFaq = configuration.support?.faq.isNullOrEmpty().not()
        if (!showEmail && !showPhone && !showFaq && !showLiveChat) view.hideSupportButtons()
        else view.showSupportButton()
    }

    fun onSupportClick() {
        router.startSupportContactsScreen()
    }
}
