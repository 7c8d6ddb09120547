package com.elberex.core.data

/**
 * The kind of material a material card shows; videos also show likes and views.
 */
enum class MaterialDataTypeDs {
    TESTS,
    VIDEO
}
