/*
 * Arguments for OrgStructureFormatter: an optional user id and a single-screen flag, both with
 * defaults.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.RouterFormatterArguments

class EventsFormatterArguments(
        moduleId:           Int,
        val userId:         Int?    = null,
        val isSingleScreen: Boolean = false
): RouterFormatterArguments(moduleId)
