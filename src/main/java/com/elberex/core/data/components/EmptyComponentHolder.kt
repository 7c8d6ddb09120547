package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData

/**
 * A row that shows nothing, for items no other holder handles.
 */
class EmptyComponentHolder(view: View) : ComponentHolder(view) {

    override fun refreshState(actualData: ComponentData?) {
    }
}
