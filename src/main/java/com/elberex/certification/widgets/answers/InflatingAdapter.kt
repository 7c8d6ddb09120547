/*
 * Inflates a holder's view with the parent's layout params but leaves it unattached, since
 * RecyclerView adds holder views itself.
 */
package com.elberex.certification.widgets.answers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the certification adapters parent.inflate(layout) for their holders' views.
 */
abstract class InflatingAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    protected fun ViewGroup.inflate(layoutId: Int): View =
        LayoutInflater.from(context).inflate(layoutId, this, false)
}
