package com.elberex.learningprograms.data.db.bean

import java.io.Serializable

/** A tag of the legacy programs list: programs are filtered and their tag rows counted by its name; [order]
 * is how many programs of the list carry it. */
class Tag(var id: Int = 0, var name: String = "", var order: Int = 0) : Serializable
