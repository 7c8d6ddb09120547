package com.elberex.core.screens.share_screen.service

/**
 * The file work behind the share sheet, done with an Android context.
 */
interface ShareContextInteractorServiceInterface {
    fun saveToDirectory(pdf: String, title: String?, callback: (Boolean) -> Unit)
    fun printPdf(url: String, title: String?)
    fun sendEmail(url: String, title: String?)
}
