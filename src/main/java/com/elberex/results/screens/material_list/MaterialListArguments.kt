package com.elberex.results.screens.material_list

import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.screens.ScreenArguments

/** The learning results list, limited to one kind of material of one module when [filter] and [filterModuleId] are set. */
class MaterialListArguments(
    val filter: WebUrlConsts.Filter? = null,
    val filterModuleId: Int? = null
) : ScreenArguments
