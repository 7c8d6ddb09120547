/*
 * Turns a two-letter region into its flag emoji and defines the preference key under which a
 * chosen region is stored.
 */
package region

// Unicode REGIONAL INDICATOR SYMBOL LETTER A; a pair of these symbols renders as a flag
private const val regionalIndicatorSymbolLetterA = 0x1F1E6

const val SAVED_REGION = "SAVED_REGION"

fun getEmoji(region: String): String? {
    if (region.length != 2) return null
    val countryCode = region.uppercase()
    val firstLetter: Char = countryCode[0]
    val secondLetter: Char = countryCode[1]
    // For "us", 'U' minus 'A' is 20, giving 0x1F1E6 + 20 = 0x1F1FA, and 'S' gives 0x1F1F8.
    val codePointEmojiA: Int =
        countryCode.codePointAt(0) - 'A'.code + regionalIndicatorSymbolLetterA
    val codePointEmojiB: Int =
        countryCode.codePointAt(1) - 'A'.code + regionalIndicatorSymbolLetterA
    // Only pairs where both characters are letters produce a flag, and anything else returns null.
    if (Character.isLetter(firstLetter) && Character.isLetter(
            secondLetter
        )
    ) {
        return (String(Character.toChars(codePointEmojiA))
                + String(Character.toChars(codePointEmojiB)))
    }
    return null
}
