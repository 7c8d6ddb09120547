package com.elberex.info.data.requests

import com.elberex.core.data.api.BaseElberexBean

/** The answer to a views report. */
class InfoSendViewedRequestDto : BaseElberexBean<Any, Any>()
