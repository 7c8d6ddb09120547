package com.elberex.discover.data.responses

import com.elberex.discover.data.dto.get.DiscoverCategoryDTO
import com.elberex.discover.data.dto.get.DiscoverDTO

/** The discover materials and the categories they are grouped in. */
class DiscoversResponse(
    val discovers: List<DiscoverDTO>? = null,
    val categories: List<DiscoverCategoryDTO>? = null
)
