package com.elberex.myteam.screens.material_details

import com.elberex.core.screens.material_list.ExpandableMaterialListItemComponentHolder

/** A user row of a material's expandable users list: the expandable list's material row. */
typealias MaterialListItemComponentHolder = ExpandableMaterialListItemComponentHolder
