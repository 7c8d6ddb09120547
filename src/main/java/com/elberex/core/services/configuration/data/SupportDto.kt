package com.elberex.core.services.configuration.data

/**
 * Parsed without SerializedName, so field names must match the JSON keys exactly. Each chat
 * provider block is optional, but inside a block both keys are declared non-null.
 */
data class SupportDto(
    val intercom: IntercomDto?,
    val carrot: CarrotDto?,
    val dashly: DashlyDto?,
    val faqUrl: String?,
    val phoneAccount: String?,
    val telegramAccount: String?,
    val supportMail: String?,
    val supportTimeDelay: Int?
) {
    data class IntercomDto(
        val androidKey: String,
        val appId: String
    )

    data class CarrotDto(
        val apiKey: String,
        val userAuthKey: String
    )

    data class DashlyDto(
        val apiKey: String,
        val userAuthKey: String
    )
}
