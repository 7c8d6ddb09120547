/*
 * Wraps the dashboard's offline widget view. It adds only a lazily looked-up title view and keeps
 * the base holder's binding.
 */
package com.elberex.profile.screens.dashboard.adapter.offline

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder

class OfflineWidgetHolder(val view: View) : CommonWidgetHolder<WidgetData>(view) {

    private val title by lazy { itemView.findViewById<TextView>(R_2.id.title) }

}
