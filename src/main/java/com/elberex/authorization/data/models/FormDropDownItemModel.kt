package com.elberex.authorization.data.models

/** An answer a dropdown question of the profile form offers. */
class FormDropDownItemModel(
    val id: Int,
    val title: String,
    var isSelected: Boolean = false
)
