package com.elberex.info.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.info.data.requests.get.InfoByIdRequestDto

/** The answer to a request of info items by their ids. */
class GetInfoByIdRequestDto : BaseElberexBean<InfoByIdRequestDto, Any>()
