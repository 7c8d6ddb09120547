/*
 * The update list of long read pages: each page's uuid and update time.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LongreadPageUpdatedAtListDto(val pages: List<PageDto>?, val meta: MetaDto?) {
    class PageDto(val uuid: String, val updatedAt: Long?)
}
