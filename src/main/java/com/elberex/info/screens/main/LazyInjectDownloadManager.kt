/*
 * Wraps the application assembly's DownloadManager lookup as a no-argument function, so the lookup
 * runs only when invoked, once per call.
 */
package com.elberex.info.screens.main

import com.elberex.core.app.BaseApp
import com.elberex.core.services.DownloadManager
import kotlin.jvm.functions.Function0

class LazyInjectDownloadManager() : Function0<DownloadManager> {
    override fun invoke(): DownloadManager {
        return BaseApp.getApplication().assembly.getInstance(DownloadManager::class.java)
    }
}
