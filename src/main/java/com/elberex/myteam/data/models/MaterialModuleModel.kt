package com.elberex.myteam.data.models

/**
 * A module in the team's materials tab with the content types its materials have.
 */
data class MaterialModuleModel(
    val id: Int,
    val name: String,
    val contentTypes: List<String>,
)
