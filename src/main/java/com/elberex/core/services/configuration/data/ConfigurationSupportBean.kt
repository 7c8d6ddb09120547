/*
 * Holds support contact settings read from JSON, exposed to Java as plain public fields through
 * @JvmField, with every contact nullable.
 */
package com.elberex.core.services.configuration.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConfigurationSupportBean: Serializable {

    @JvmField
    @SerializedName("faq_url")
    var faq: String? = null

    @JvmField
    @SerializedName("support_mail")
    var mail: String? = null

    @JvmField
    @SerializedName("phone_account")
    var phone: String? = null

    @JvmField
    @SerializedName("telegram_account")
    var telegram: String? = null

    @JvmField
    @SerializedName("viber_account")
    var viber: String? = null

    @JvmField
    @SerializedName("whatsapp_account")
    var whatsapp: String? = null

    /**
     * The class has a no-argument constructor, so the 24 remains whenever support_time_delay is
     * absent from the JSON.
     */
    @JvmField
    @SerializedName("support_time_delay")
    var timeDelay: Int = 24
}
