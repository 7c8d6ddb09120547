package com.elberex.core.providers

import com.elberex.core.services.FileUploadApiService
import javax.inject.Inject

/**
 * Makes an outside link ready to open: a link of a token integration gets the user's one-time
 * file token as its "token" query parameter; other links are opened as they are.
 */
class AdaptationLinkProvider @Inject constructor(
    private val fileUploadApiService: FileUploadApiService
) {
    suspend fun get(url: String, withToken: Boolean): String =
        if (withToken) fileUploadApiService.getTokenUrl(url) else url
}
