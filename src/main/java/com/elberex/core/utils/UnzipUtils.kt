/*
 * Extracts zip archives into a directory on the IO dispatcher, creating folders as needed. The
 * File overload opens a stream and delegates to the InputStream overload. That overload walks the
 * entries lazily, skips directory entries, rejects any entry whose resolved path escapes the
 * destination, and copies each entry's bytes into its own file.
 */
package com.elberex.core.utils

import android.os.Build
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default destination is the archive's parent plus its name without extension, so
 * "/data/a.zip" becomes "/data/a". When there is no parent, it is just "a".
 */
suspend fun File.unzip(destDirectory: String = listOfNotNull(parent, nameWithoutExtension).joinToString(File.separator)): String = withContext(Dispatchers.IO) {
    FileInputStream(this@unzip).unzip(destDirectory)
}

suspend fun InputStream.unzip(destDirectory: String): String {
    val destination = File(destDirectory)

    withContext(Dispatchers.IO) {
        if (!destination.exists()) {
            destination.mkdirs()
        }

        // From API 24 entry names are decoded as windows-1251 instead of the default UTF-8.
        val unzipper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ZipInputStream(this@unzip, Charset.forName("windows-1251"))
        } else {
            ZipInputStream(this@unzip)
        }

        // The sequence is lazy, so each file is written right after nextEntry moves to its entry.
        // toList forces every step to run inside use.
        BufferedInputStream(unzipper).use { zipInputStream ->
            unzipper.entrySequence()
                .filterNot { it.isDirectory }
                .map { entry ->
                    File(destination, entry.name).apply {
                        // Entries must not escape the destination directory
                        if (!canonicalPath.startsWith(destination.canonicalPath + File.separator)) {
                            throw SecurityException("Zip entry is outside of the target directory: ${entry.name}")
                        }
                        parentFile?.let { parent ->
                            if (!parent.exists()) {
                                parent.mkdirs()
                            }
                        }
                    }
                }
                .map { file ->
                    FileOutputStream(file).use { output ->
                        zipInputStream.copyTo(output)
                    }
                }
                .toList()
        }
    }
    // Returns the destination's absolute path even if the archive held no files.
    return destination.absolutePath
}

private fun ZipInputStream.entrySequence(): Sequence<ZipEntry> {
    // nextEntry returns null after the last entry, which ends the sequence.
    return generateSequence { nextEntry }
}
