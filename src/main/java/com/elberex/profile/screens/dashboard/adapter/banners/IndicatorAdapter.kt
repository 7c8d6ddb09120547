/*
 * Holds one entry per page indicator dot, each a position paired with a flag that is set only for
 * the first position. setItems rebuilds the list and refreshes the whole view.
 */
package com.elberex.profile.screens.dashboard.adapter.banners

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R_2

internal class IndicatorAdapter : RecyclerView.Adapter<IndicatorAdapter.IndicatorHolder>() {

    val data = mutableListOf<Pair<Int, Boolean>>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(count: Int) {
        data.clear()
        // A negative count leaves the list empty after clearing.
        if (count >= 0) {
            // Adds count entries, replacing any existing data.
            for (i in 0 until count) {
                // For count 3 the list becomes (0, true), (1, false), (2, false).
                data.add(i to (i == 0))
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R_2.layout.item_indicator_holder, parent, false)

        return IndicatorHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: IndicatorHolder, position: Int) {
        holder.onBind()
    }

    class IndicatorHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun onBind() {
        }
    }
}
