package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

/** The pages of long reads: each page's uuid, long read, position and content. */
class LongreadPagesFilesResponse : BaseElberexBean<LongreadPagesFilesResponse.Success, Any>() {
    class Success(val pages: List<PageDto>?, val meta: MetaDto?)
    class PageDto(val uuid: String, val longreadId: Int?, val position: Int?, val content: String?, val updatedAt: Long?)
}
