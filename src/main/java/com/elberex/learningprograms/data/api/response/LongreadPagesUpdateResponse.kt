/*
 * The server's answer to a long read pages update list request.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.core.data.api.BaseElberexBean

class LongreadPagesUpdateResponse : BaseElberexBean<LongreadPageUpdatedAtListDto, Any>()
