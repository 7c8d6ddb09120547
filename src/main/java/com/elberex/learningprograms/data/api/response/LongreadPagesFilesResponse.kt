package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.api.BaseElberexBean

/** The pages of long reads: each page's uuid, long read, position, title, the file of its text (in format) and its pictures. */
class LongreadPagesFilesResponse : BaseElberexBean<LongreadPagesFilesResponse.Success, Any>() {
    class Success(val pages: List<PageDto>?, val meta: MetaDto?)
    class PageDto(
        val uuid: String,
        val longreadId: Int?,
        val position: Int?,
        val title: String?,
        val updatedAt: Long?,
        val format: String?,
        val file: ApiFile?,
        val images: List<Image>?,
    )
}
