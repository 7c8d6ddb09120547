package com.elberex.learningprograms.data.model

/** A long read material: its pages in order, and whether pages may be opened before reading the earlier ones. */
data class LongReadMaterialModel(
    val id: Int,
    val name: String,
    val isSkipEnable: Boolean,
    val pages: List<LongReadPageModel>
)
