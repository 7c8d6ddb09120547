package com.elberex.core.data

import com.elberex.core.R

/**
 * A title with a description under it, and the colour resources of both.
 */
class TitleDescriptionComponent(
    val title: String,
    val description: String,
    val headlineTextColor: Int = R.color.headline_text,
    val descriptionColor: Int = R.color.description_text
) : Component
