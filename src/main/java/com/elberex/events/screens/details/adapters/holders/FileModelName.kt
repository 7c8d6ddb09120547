package com.elberex.events.screens.details.adapters.holders

import com.elberex.common_api.data.model.FileModel

/** The file's name: the last part of its address. */
internal val FileModel.name: String
    get() = url.substringAfterLast('/')
