package com.elberex.info.data.requests.get

/** One page of materials. */
class MaterialResponseDto : ArrayList<InfoMaterialDto>()
