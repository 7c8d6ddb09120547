/*
 * Sorts video interaction records by ascending timestamp; records with equal timestamps compare as
 * 0.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoInteraction
import kotlin.comparisons.compareValues

class VideoInteractionTimestampComparator : Comparator<ProgramMaterialVideoInteraction> {
    override fun compare(record1: ProgramMaterialVideoInteraction, record2: ProgramMaterialVideoInteraction): Int {
        return compareValues(record1.timestamp, record2.timestamp)
    }
}
