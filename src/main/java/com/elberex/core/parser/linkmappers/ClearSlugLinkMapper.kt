package com.elberex.core.parser.linkmappers

class ClearSlugLinkMapper : LinkMapper {

    companion object {
        /**
         * Keeps the numeric "/id" in group 1 and drops the "-slug" after it, so
         * "/courses/12-intro-part" becomes "/courses/12".
         */
        private const val PATTERN_SLAG = "(/\\d+)(-[\\w-]+)"
    }

    override fun map(source: String): String {
        // Trailing "/" lets the slug pattern match at the end of the link; it is dropped afterwards.
        return (source + "/").replace(Regex(PATTERN_SLAG)) {
            it.groups[1]?.value.toString()
        }.dropLast(1)
    }
}
