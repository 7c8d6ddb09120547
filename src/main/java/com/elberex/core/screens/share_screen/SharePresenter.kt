/*
 * Routes the share sheet's actions to ShareInteractor with the url and title from ShareArguments,
 * and closes the sheet through the router.
 */
package com.elberex.core.screens.share_screen

import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.presenter.Presenter

class SharePresenter : Presenter<RouterWrapper, ShareAndroidView, ShareInteractor, ShareArguments>() {

    fun onSendEmailClick() {
        interactor.emailImage(arguments.url, arguments.title)
        router.back()
    }

    /**
     * Unlike email and print, saving leaves the sheet open and shows a notification only when the
     * callback reports true; false shows nothing.
     */
    fun onSaveToDirectoryClick() {
        interactor.saveToDirectory(
            arguments.url,
            arguments.title
        ) {
            if (it) {
                view.showSaveToDirectorySuccessNotification()
            }
        }
    }

    fun onPrintClick() {
        interactor.printPdf(arguments.url, arguments.title)
        router.back()
    }

    fun onBackClick() {
        router.back()
    }

}
