package com.elberex.core.data.user

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A server domain the app has logged in to, kept with the users of that domain.
 */
@DatabaseTable
class Domain() {

    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField
    var domain: String = ""

    constructor(domain: String) : this() {
        this.domain = domain
    }
}
