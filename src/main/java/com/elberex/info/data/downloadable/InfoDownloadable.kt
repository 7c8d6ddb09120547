package com.elberex.info.data.downloadable

import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * The offline copy of an info item: a material ("info_material": its image and file) or an
 * interactive catalog ("info": its archive), made of [parts].
 */
class InfoDownloadable(
    val categoryId: Int,
    override val id: Int,
    private val parts: List<Downloadable>,
    @get:JvmName("isInteractiveValue")
    val isInteractive: Boolean,
    override val type: String
) : Downloadable, Serializable {

    fun isInteractive(): Boolean = isInteractive

    override val size: Long
        get() = parts.filter { it.neededForSizeCalculation() }.sumOf { it.size }

    override val url: String?
        get() = parts.lastOrNull()?.url

    override val innerContent: List<Downloadable>
        get() = parts

    override fun neededForSizeCalculation(): Boolean = true

    override fun equals(other: Any?): Boolean =
        other is InfoDownloadable && other.id == id && other.type == type

    override fun hashCode(): Int = 31 * id + type.hashCode()
}
