/*
 * Adds the users segment that the formatter and the converter use.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {

    const val SEGMENT_USERS = "users"
}
