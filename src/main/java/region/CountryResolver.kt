/*
 * Builds a country entity from a region code, using its localized display name, its flag emoji and
 * its calling code from libphonenumber.
 */
package region

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import model.CountryEntity
import java.util.Locale

fun getCountryEntityByRegion(
    region: String,
    phoneNumberUtil: PhoneNumberUtil,
) : CountryEntity {
    val name = Locale("", region).displayCountry
    // libphonenumber returns 0 for a region it does not recognise.
    val countryCode = phoneNumberUtil.getCountryCodeForRegion(region.uppercase())
    val emoji = getEmoji(region)

    // countryCode keeps the region string as passed, while codeNumber holds the numeric calling
    // code.
    return CountryEntity(
        name = name,
        emoji = emoji,
        countryCode = region,
        codeNumber = countryCode,
    )
}
