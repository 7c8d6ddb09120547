/*
 * Fills one competency row with the item's title, a progress bar and a percentage label. All three
 * take their values from the same progress number.
 */
package com.elberex.attestation.screens.common.competency

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.elberex.attestation.R_2
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

internal class CompetencyResultViewHolder(
        view: View,
        presenter: Presenter<*, *, *, *>
) : ScreenViewHolder<CompetencyResultItem, Presenter<*, *, *, *>>(view, presenter) {

    /**
     * The views are looked up once, on the first refreshState, and the same references are reused
     * on later binds.
     */
    private val title: TextView by lazy { itemView.findViewById<TextView>(R_2.id.title) }
    private val progress: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R_2.id.progress) }
    private val percent: TextView by lazy { itemView.findViewById<TextView>(R_2.id.percent) }

    override fun refreshState(actualData: CompetencyResultItem) {
        title.text = actualData.title
        progress.progress = actualData.progress
        // The progress value is printed as a whole percent, so 75 becomes "75%". The progress bar
        // and this label always show the same value.
        percent.text = String.format("%d%%", actualData.progress)
    }

}
