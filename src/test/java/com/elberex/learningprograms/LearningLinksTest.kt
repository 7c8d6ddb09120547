package com.elberex.learningprograms

import com.elberex.core.parser.Deeplink
import com.elberex.learningprograms.deeplinks.LearningItemParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The internal learning links the router opens: a material link names the material to open, an
 * event link the event (the parser used to put the material's id into eventId).
 */
class LearningLinksTest {

    @Test
    fun aMaterialLinkGivesTheMaterialAndAnEventLinkTheEvent() {
        val material = LearningItemParser().parse(Deeplink("https://learn.example.com/track/3/program/22/material/7/comments/-1"))
        assertEquals(3, material.trackId)
        assertEquals(22, material.programId)
        assertEquals(7, material.materialId)
        assertNull(material.eventId)
        assertEquals(-1, material.commentId)

        val event = LearningItemParser().parse(Deeplink("https://learn.example.com/track/3/event/9"))
        assertEquals(9, event.eventId)
        assertNull(event.materialId)
        assertNull(event.programId)
    }
}
