/*
 * Serializable holder for a company's branding data, in which every field is nullable. Gson fills
 * logoForToolbar from the JSON key logo_app.
 */
package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CompanyBrandingDto(
    val domain: String?,
    val companyId: Int?,
    val useCustomBranding: Int?,
    val companyName: String?,
    val textGreeting: String?,
    @SerializedName("logo_app")
    val logoForToolbar: Image?,
    val sidebarImage: Image?,
    val authBackgroundImage: Image?,
    val logoWhite: Image?
) : Serializable
