package model

/**
 * A country for the phone field: its name in the device language, its flag emoji (null when the
 * region is not two letters), its region code and its calling code.
 */
data class CountryEntity(
    val name: String,
    val emoji: String?,
    val countryCode: String,
    val codeNumber: Int,
)
