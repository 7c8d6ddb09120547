/*
 * Holds the support and contact settings read from the server, alongside nested key pairs for
 * three chat providers.
 */
package com.elberex.common.features.configuration.configuration.data.network.settings

/**
 * Every field is nullable, so any of them can be absent, while the nested types require both of
 * their keys.
 */
data class SupportDto(
    val faqUrl: String?,
    val intercomAndroidKey: String?,
    val intercomAppId: String?,
    val intercomIosKey: String?,
    val phoneAccount: String?,
    val supportMail: String?,
    val supportTimeDelay: Int?,
    val telegramAccount: String?,
) {
    data class IntercomDto(
        val apiKey: String,
        val appId: String,
    )

    data class DashlyDto(
        val apiKey: String,
        val userAuthKey: String,
    )

    data class CarrotDto(
        val apiKey: String,
        val userAuthKey: String,
    )
}
