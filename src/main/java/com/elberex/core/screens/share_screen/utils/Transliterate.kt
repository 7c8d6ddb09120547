package com.elberex.core.screens.share_screen.utils

/**
 * Turns Cyrillic letters into Latin ones, so that file names built from titles are safe for file
 * systems, e-mail attachments and multipart uploads. Other characters are kept.
 */
object Transliterate {

    private val table: Map<Char, String> = mapOf(
        'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d", 'е' to "e", 'ё' to "e",
        'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "y", 'к' to "k", 'л' to "l", 'м' to "m",
        'н' to "n", 'о' to "o", 'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
        'ф' to "f", 'х' to "h", 'ц' to "ts", 'ч' to "ch", 'ш' to "sh", 'щ' to "sch", 'ъ' to "",
        'ы' to "y", 'ь' to "", 'э' to "e", 'ю' to "yu", 'я' to "ya"
    )

    fun transliterate(text: String?): String {
        if (text == null) return ""
        val builder = StringBuilder(text.length)
        for (char in text) {
            val lower = char.lowercaseChar()
            val latin = table[lower]
            when {
                latin == null -> builder.append(char)
                char.isUpperCase() -> builder.append(latin.replaceFirstChar { it.uppercaseChar() })
                else -> builder.append(latin)
            }
        }
        return builder.toString()
    }
}
