/*
 * Checks on plain objects how Image falls back between sizes, which size autosize picks for given
 * dimensions, which download parts an image yields, and how versionMoreThen compares version
 * strings.
 */
package com.elberex.commonresources

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.data.api.Image.Size
import org.junit.Assert.assertEquals
import org.junit.Test

class CommonRulesTest {

    /**
     * Builds an Image holding only the given sizes. Each URL ends in its size's name, so an
     * assertion shows which file was chosen.
     */
    private fun image(vararg sizes: Size) = Image().apply {
        for (size in sizes) {
            val file = ApiFile("https://host/${size.name}.png", 10)
            when (size) {
                Size.SMALL -> small = file
                Size.MEDIUM -> medium = file
                Size.LARGE -> large = file
                Size.ORIGIN -> origin = file
            }
        }
    }

    @Test
    fun `a missing size falls back upward, and origin downward`() {
        val smallAndOrigin = image(Size.SMALL, Size.ORIGIN)
        // MEDIUM is missing, so the next larger file present, ORIGIN, is returned.
        assertEquals("https://host/ORIGIN.png", smallAndOrigin.getAnySizeUrl(Size.MEDIUM))
        // ORIGIN is missing, so the search goes downward and takes LARGE before SMALL.
        assertEquals("https://host/LARGE.png", image(Size.SMALL, Size.LARGE).getAnySizeUrl(Size.ORIGIN))
        assertEquals("https://host/SMALL.png", image(Size.SMALL).getAnySizeUrl(Size.ORIGIN))
        // Searching upward from MEDIUM finds nothing when only SMALL exists, so the result is
        // null.
        assertEquals(null, image(Size.SMALL).getAnySizeUrl(Size.MEDIUM))
        assertEquals(null, Image(ApiFile("", 0)).getAnySizeUrl(Size.ORIGIN))
    }

    @Test
    fun `autosize picks the smallest size that covers the view`() {
        assertEquals(Size.SMALL, Image.Ratio.autosize(40, 40))
        assertEquals(Size.LARGE, Image.Ratio.autosize(100, 50))
        assertEquals(Size.ORIGIN, Image.Ratio.autosize(137, 10))
        assertEquals(Size.MEDIUM, Image.WideRatio.autosize(300, 180))
        assertEquals(Size.LARGE, Image.WideRatio.autosize(300, 200))
    }

    @Test
    fun `an image downloads as one part per file it has`() {
        val parts = image(Size.SMALL, Size.ORIGIN).innerContent
        // One part for each file set, in the order small then origin. Sizes that are not set give
        // no part.
        assertEquals(listOf("https://host/SMALL.png", "https://host/ORIGIN.png"), parts.map { it.url })
    }

    @Test
    fun `versions compare part by part as numbers`() {
        assertEquals(true, "1.10" versionMoreThen "1.9")
        assertEquals(false, "1.9" versionMoreThen "1.10")
        // "1.2" is not more than "1.2.0", and "v2.0" still beats "1.9.9" despite its leading
        // letter.
        assertEquals(false, "1.2" versionMoreThen "1.2.0")
        assertEquals(true, "1.2.1" versionMoreThen "1.2")
        assertEquals(true, "v2.0" versionMoreThen "1.9.9")
    }
}
