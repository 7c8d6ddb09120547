/*
 * Plain holder pairing a numeric id with a display title.
 */
package com.elberex.myteam.data.models.filter

class FilterSelectItem(
    val id: Int,
    val title: String
)
