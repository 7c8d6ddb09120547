package com.elberex.common.features.configuration.configuration.data.network.branding

import com.google.gson.annotations.SerializedName

/**
 * The company's branding as the server sends it for a portal domain.
 */
class BrandingDto(
    @SerializedName("company_id") val companyId: Int?,
    @SerializedName("company_name") val companyName: String?,
    @SerializedName("domain") val domain: String?
)
