package com.elberex.info.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.info.data.requests.get.InfoAllDataUpdateDto

/** The answer to the knowledge base changes request. */
class GetInfoUpdatesRequestDto : BaseElberexBean<InfoAllDataUpdateDto, Any>()
