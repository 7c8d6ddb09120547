/*
 * Runs FileDownloader against a local MockWebServer, with a naming rule that puts every file in a
 * temporary directory. The tests check the bytes written and the progress values from downloadOne,
 * and that a complete file already on disk needs no request. They also check that an error
 * response leaves no file, that nested innerContent is fetched, and that paths differ by URL.
 * tearDown stops the server and deletes the directory after each test.
 */
package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.SimpleUrlDownloadable
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class FileDownloaderTest {

    /**
     * Started when the test instance is created; JUnit creates a new instance for every test, so
     * each test gets its own server.
     */
    private val server = MockWebServer().also { it.start() }
    private val dir: File = Files.createTempDirectory("downloads").toFile()
    /**
     * Keeps the name that DownloadableFileNames builds but puts it under dir, so files can be read
     * back and removed in tearDown.
     */
    private val namingRule = object : NamingRule {
        override fun getFilenameFromDownloadable(downloadable: Downloadable): String =
            File(dir, DownloadableFileNames.fileName(downloadable)).path
    }
    private val downloader = FileDownloader(OkHttpClient(), namingRule, DownloadLifecycleController.AlwaysActual())

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    @Test
    fun downloadOneWritesTheFileAndEndsAt100() {
        // toByte wraps every 256 values, so a chunk written at the wrong offset fails the array
        // comparison.
        val bytes = ByteArray(200_000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        val item = SimpleUrlDownloadable(server.url("/files/doc.pdf").toString(), bytes.size.toLong())

        val progress = downloader.downloadOne(item).toList().blockingGet()

        val file = File(downloader.getFilePath(item))
        assertTrue(file.name.endsWith("_doc.pdf"))
        assertArrayEquals(bytes, file.readBytes())
        assertEquals(100, progress.last())
        // Progress must never go down: the emitted list has to equal its sorted copy.
        assertEquals(progress.sorted(), progress)
        assertFalse(File(file.path + ".part").exists())
    }

    @Test
    fun aWholeFileOnDiskIsNotFetchedAgain() {
        val item = SimpleUrlDownloadable(server.url("/files/a.txt").toString(), 3)
        // A file with exactly the declared 3 bytes already exists, so the only progress value is
        // 100 and the server sees no request.
        File(downloader.getFilePath(item)).writeText("abc")

        assertEquals(listOf(100), downloader.downloadOne(item).toList().blockingGet())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aServerErrorFailsAndLeavesNoFile() {
        server.enqueue(MockResponse().setResponseCode(404))
        val item = SimpleUrlDownloadable(server.url("/files/missing.txt").toString())

        assertFalse(downloader.download(item))
        assertFalse(File(downloader.getFilePath(item)).exists())
    }

    @Test
    fun aPartInsideAPartIsDownloadedToo() {
        server.enqueue(MockResponse().setBody("abc"))
        val page = SimpleUrlDownloadable(server.url("/files/page.png").toString(), 3)
        // Delegates to an item with a null URL and overrides only innerContent, so the bundle has
        // nothing of its own to fetch.
        fun bundle(vararg parts: Downloadable) = object : Downloadable by SimpleUrlDownloadable(null) {
            override val innerContent: List<Downloadable> = parts.toList()
        }

        assertTrue(downloader.download(bundle(bundle(page))))
        assertEquals("abc", File(downloader.getFilePath(page)).readText())
    }

    @Test
    fun twoUrlsWithOneFileNameGetTwoPaths() {
        val a = SimpleUrlDownloadable("https://host/a/doc.pdf")
        val b = SimpleUrlDownloadable("https://host/b/doc.pdf")
        assertTrue(downloader.getFilePath(a) != downloader.getFilePath(b))
        // Size is not part of the path: the same URL with size 5 maps to the same file.
        assertEquals(downloader.getFilePath(a), downloader.getFilePath(SimpleUrlDownloadable("https://host/a/doc.pdf", 5)))
    }
}
