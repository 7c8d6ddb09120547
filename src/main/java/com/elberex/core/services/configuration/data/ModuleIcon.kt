package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.ApiFile

/**
 * A module's side-menu icon as the server sends it: a file with its url and size.
 */
typealias ModuleIcon = ApiFile
