/*
 * Screen arguments naming which material, of which content type and parent, to show.
 */
package com.elberex.myteam.screens.material_details

import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.ScreenArguments

class MaterialDetailsArgument(
    val id: Int,
    val contentType: String,
    val parentId: ParentId
) : ScreenArguments
