package com.elberex.events.services

import com.elberex.commonresources.data.api.ApiFile
import io.reactivex.Single

/** Files of the events module: downloads them into app storage and removes them. */
interface EventsContextInteractorServiceInterface {

    /** Downloads the file; gives its local path. */
    fun loadFile(apiFile: ApiFile): Single<String>

    /** Deletes the downloaded file of the given path or address. */
    fun removeFile(path: String)

    val isOnline: Boolean
}
