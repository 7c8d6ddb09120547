package com.elberex.info.data.requests.get

/** One page of categories. */
class CatalogResponseDto : ArrayList<InfoCategoryDto>()
