/*
 * Describes support settings as immutable data classes with value equality. Every top-level
 * property is nullable, while each nested credential pair declares both strings non-null.
 */
package com.elberex.core.services.configuration.data

import java.io.Serializable

data class SupportDto(
    val intercom: IntercomDto?,
    val carrot: CarrotDto?,
    val dashly: DashlyDto?,
    val faqUrl: String?,
    val phoneAccount: String?,
    val telegramAccount: String?,
    val supportMail: String?,
    val supportTimeDelay: Int?
) : Serializable {
    /**
     * Both values are required to build an instance.
     */
    data class IntercomDto(
        val androidKey: String,
        val appId: String
    ) : Serializable

    data class CarrotDto(
        val apiKey: String,
        val userAuthKey: String
    ) : Serializable

    data class DashlyDto(
        val apiKey: String,
        val userAuthKey: String
    ) : Serializable
}
