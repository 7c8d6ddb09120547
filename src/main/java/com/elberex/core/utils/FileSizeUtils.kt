package com.elberex.core.utils

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

/**
 * File sizes for people: "1.5 MB".
 */
object FileSizeUtils {

    private val defaultUnits = listOf("B", "KB", "MB", "GB", "TB")

    /** Binary units (1 KB = 1024 B). */
    fun readableFileSize(size: Long): String = readable(size, 1024.0, defaultUnits)

    /** Decimal units as storage makers count (1 KB = 1000 B), with the unit names given. */
    fun readableFileSizeAdvertised(size: Long, units: List<String> = defaultUnits): String =
        readable(size, 1000.0, units)

    /** The size in decimal units (1000 bytes a kilobyte, as storage is advertised), e.g. "1.5 GB". */
    @JvmName("readableFileSizeAdvertisedOf")
    fun Long.readableFileSizeAdvertised(units: List<String>): String = readableFileSizeAdvertised(this, units)

    private fun readable(size: Long, base: Double, units: List<String>): String {
        if (size <= 0) return "0 ${units.first()}"
        val group = (log10(size.toDouble()) / log10(base)).toInt().coerceAtMost(units.lastIndex)
        return DecimalFormat("#,##0.#").format(size / base.pow(group.toDouble())) + " " + units[group]
    }
}
