package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An interaction placed in a video at timestamp (seconds).
 */
class ProgramMaterialVideoInteraction : java.io.Serializable {
    var id: Int = 0
    var timestamp: Int = 0
}
