package com.elberex.info.data.requests.get

/** One page of subcategories. */
class SubCategoriesResponseDto : ArrayList<InfoSubCategoryDto>()
