package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

/** The user's read percent of long read pages (uuid) of long reads (longreadId). */
class LongreadPageStatisticListDto(val pages: List<PageDto>?, val meta: MetaDto?) {
    class PageDto(val uuid: String, val longreadId: Int?, val percent: Int?, val updatedAt: Long?)
}
