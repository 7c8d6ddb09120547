package com.elberex.learningprograms.data.db.bean

import java.io.Serializable

/**
 * The target of a "link" material: the address it opens and an optional title shown instead of
 * the common link text.
 */
class LinkObject(
    var value: String = "",
    var title: String? = null
) : Serializable
