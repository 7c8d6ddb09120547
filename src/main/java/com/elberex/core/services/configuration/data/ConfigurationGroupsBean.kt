package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * The company's group settings: the group levels and their titles.
 */
class ConfigurationGroupsBean(
    val levels: List<Level>?
) : Serializable {
    class Level(val id: Int, val name: String?) : Serializable
}
