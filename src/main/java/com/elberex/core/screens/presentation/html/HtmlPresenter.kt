package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationPresenter
import com.elberex.core.utils.FileUtils
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Opens an HTML material: a downloaded one through the local asset loader, else from the web.
 */
class HtmlPresenter @Inject constructor() :
    PresentationPresenter<HtmlPresenter, HtmlAndroidView, Interactor, HtmlArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        view.setTitle(arguments.title)
        view.fadeInProgress()
        if (FileUtils.isLocal(arguments.url)) {
            view.openUrlLocal(arguments.url)
        } else {
            view.openUrl(arguments.url)
        }
        arguments.onOpen?.invoke()
    }
}
