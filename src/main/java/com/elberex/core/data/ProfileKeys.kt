package com.elberex.core.data

/**
 * The names of the profile data widgets whose rows collapse beyond a few (forms, groups, my
 * groups), as the server names them in the user's language.
 */
interface ProfileKeys {
    val forms: String
    val groups: String
    val myGroups: String
}
