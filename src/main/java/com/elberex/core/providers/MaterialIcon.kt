/*
 * Picks the wide placeholder of an entity by turning its type into a ContentIconProvider key and
 * asking for that key's wide icon. Several types share a key, and any type not listed gets the
 * "unsupported" picture.
 */
package com.elberex.core.providers

import com.elberex.core.data.EntityType

/**
 * Placeholder pictures of entities by their type.
 */
object MaterialIcon {

    /**
     * Made once with the object and shared by every call.
     */
    private val contentIconProvider = ContentIconProvider()

    /** The wide placeholder of an entity of the given type. */
    fun wide(type: EntityType): Int = contentIconProvider.getIconWide(
        when (type) {
            EntityType.Test, EntityType.Certificate -> "tests"
            EntityType.Competency -> "competency"
            EntityType.Info -> "info"
            // All file-like materials, from Pdf to Image, share the one info material picture.
            EntityType.InfoMaterial, EntityType.Document, EntityType.Pdf, EntityType.Table,
            EntityType.Presentation, EntityType.Image, EntityType.File -> "info_material"
            EntityType.LearningProgram -> "learning_programs"
            EntityType.LearningTrack -> "trajectory"
            EntityType.Interview -> "interviews"
            EntityType.Event -> "events"
            EntityType.Discover, EntityType.Video -> "discover"
            EntityType.Gift -> "gift"
            EntityType.Task -> "task"
            EntityType.Team -> "team"
            else -> "unsupported"
        }
    )
}
