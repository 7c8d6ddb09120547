package com.elberex.learningprograms.services

import javax.inject.Inject
import javax.inject.Singleton

/** The tag the legacy programs list is filtered by ("" for none), shared with the tag picker. */
@Singleton
class SelectedTagProvider @Inject constructor() {

    private var selectedTag = ""

    fun getSelectedTag(): String = selectedTag

    fun setSelectedTag(tag: String) {
        selectedTag = tag
    }
}
