package com.elberex.core.usecase

import com.elberex.common_utils.usecase.UseCase
import java.io.File

/** Deletes the app update packages (.apk) left in the given cache folder by an earlier update. */
class DeleteUpdateApkUseCase(private val cacheDir: File?) : UseCase<Unit, Unit>() {

    override suspend fun execute(args: Unit) {
        cacheDir?.listFiles { file -> file.isFile && file.name.endsWith(".apk") }?.forEach { it.delete() }
    }
}
