package com.elberex.core.parser.linkmappers

class MyTeamDoubleIdLinkMapper : LinkMapper {

    /**
     * Transforms a link to a member from
     * /user/employee/123-666
     * to
     * /user/employee/123/666
     * */
    override fun map(source: String): String {
        // Both ids must be all digits; any other link comes back unchanged.
        val forwardRegex = Regex("employee/(\\d+)-(\\d+)")
        return source.replace(forwardRegex) {
            "employee/" + it.groupValues[1] + "/" + it.groupValues[2]
        }
    }
}
