package com.elberex.core.view.adapters.materials

import android.view.View
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

/** A clickable material row of the search results (the layout's material_view shows the row's data). */
open class MaterialItemComponentHolder(
    itemView: View,
    listener: OnComponentClickListener?
) : MaterialListItemComponentHolder(itemView, listener)
