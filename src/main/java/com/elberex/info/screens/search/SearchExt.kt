package com.elberex.info.screens.search

import com.elberex.commonresources.data.api.ApiFile

/** A file with a url. */
internal val ApiFile.isNotEmpty: Boolean
    get() = !isEmpty()
