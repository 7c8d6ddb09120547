package com.elberex.core.services.configuration.data

import com.elberex.core.data.api.BaseElberexBean

/** `GET branding?domain=` answer: the branding, and so the company, of a portal domain. */
typealias BrandingResponse = BaseElberexBean<CompanyBrandingDto, Any>
