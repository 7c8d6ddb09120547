/*
 * Binds a report row that draws an arc-sector diagram from an ArcSectorComponent. When a
 * TitleDescriptionComponent is also present, tapping the info view opens a dialog with its title
 * and description. The row never expands.
 */
package com.elberex.myteam.screens.reports

import android.view.View
import android.widget.FrameLayout
import com.elberex.core.data.ArcSectorComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.SectorItem
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.myteam.MyTeamResources
import com.elberex.screens.types.base.presenter.Presenter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ReportsArcSectorHolder(val view: View) :
    ExpandableViewHolder<Presenter<*, *, *, *>>(
        view, emptyPresenter
    ) {

    /**
     * Looked up once, on first use.
     */
    private val arcDiagram: ArcSectorDiagram by lazy {
        itemView.findViewById(MyTeamResources.id.arc_diagram)
    }

    private val info: FrameLayout by lazy {
        itemView.findViewById(MyTeamResources.id.info)
    }

    override fun refreshState(actualData: Any?) {
        // actualData must be a ComponentData; without an ArcSectorComponent nothing on the row is
        // updated.
        val data = actualData as ComponentData
        (data.data[ArcSectorComponent::class.java] as? ArcSectorComponent)?.let { result ->
            val sectors = mutableListOf<SectorItem>()
            // One SectorItem is made per percent value, in the same order.
            result.percents.map {
                sectors.add(SectorItem(itemView.context, it))
            }
            arcDiagram.setMaxCount(result.max)

            arcDiagram.setValues(sectors, true)

            (data.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent)?.let { dt ->
                info.setOnClickListener {
                    // The dialog has only a close button, which dismisses it.
                    MaterialAlertDialogBuilder(itemView.context)
                        .setTitle(dt.title)
                        .setMessage(dt.description)
                        .setNegativeButton(MyTeamResources.string.common_close_button) { d, _ ->
                            d.dismiss()
                        }
                        .create()
                        .show()
                }
            }
        }
    }

    override fun canExpand(): Boolean = false
}
