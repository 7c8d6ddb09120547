/*
 * Immutable value pairing a numeric id with a search query string.
 */
package com.elberex.profile.data.models

data class SearchHistoryItemModel(
    val id: Int,
    val query: String
)
