package com.elberex.learningprograms.services

import com.elberex.learningprograms.data.db.tables.LongreadPageOfflineStatistic
import com.google.gson.JsonObject

/** What goes to the server: one statistic body per material change ([changes]) and the long read pages' statistics. */
class MaterialSendModel(
    val changes: List<JsonObject>,
    val longreadPageStatistic: List<LongreadPageOfflineStatistic>
)
