package com.elberex.parser

import com.elberex.core.parser.linkmappers.ClearSlugLinkMapper
import com.elberex.core.parser.linkmappers.LinkMapper
import com.elberex.core.parser.linkmappers.MyTeamDoubleIdLinkMapper

/**
 * Brings a public web link into the form the converters read: a team member's double id
 * ("employee/123-666") is split first, then the "-slug" after numeric ids is dropped
 * ("/courses/12-intro" → "/courses/12"). The order matters: the slug mapper would otherwise read
 * "-666" as a slug.
 */
class MainLinkMapper : LinkMapper {

    private val mappers: List<LinkMapper> = listOf(MyTeamDoubleIdLinkMapper(), ClearSlugLinkMapper())

    override fun map(source: String): String = mappers.fold(source) { link, mapper -> mapper.map(link) }
}
