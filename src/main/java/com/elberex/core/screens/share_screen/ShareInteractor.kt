package com.elberex.core.screens.share_screen

import com.elberex.core.screens.share_screen.service.ShareContextInteractorService
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Hands the share sheet's actions to the context service that does the file work.
 */
class ShareInteractor @Inject constructor(
    private val service: ShareContextInteractorService
) : Interactor() {

    fun emailImage(url: String, title: String?) = service.sendEmail(url, title)

    fun saveToDirectory(url: String, title: String?, callback: (Boolean) -> Unit) =
        service.saveToDirectory(url, title, callback)

    fun printPdf(url: String, title: String?) = service.printPdf(url, title)
}
