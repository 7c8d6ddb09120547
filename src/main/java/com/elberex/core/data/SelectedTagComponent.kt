package com.elberex.core.data

/**
 * The title of the tag selected in a tag list; empty when none is.
 */
class SelectedTagComponent(val selectedTitle: String?) : Component
