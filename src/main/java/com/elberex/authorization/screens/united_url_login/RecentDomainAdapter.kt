/*
 * A ListAdapter that diffs each submitted list of portals off the main thread, first by id and
 * then by equality, and binds each chip's name. The chip and its cross report to one callback,
 * told apart by Action.
 */
package com.elberex.authorization.screens.united_url_login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.common.features.configuration.configuration_api.data.DomainItem

/**
 * The saved portals as chips: a tap picks the portal, the cross asks to remove it.
 */
class RecentDomainAdapter(
    private val onAction: (DomainItem, Action) -> Unit
) : ListAdapter<DomainItem, RecentDomainAdapter.DomainViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DomainViewHolder =
        DomainViewHolder(LayoutInflater.from(parent.context).inflate(R_2.layout.auth_item_recent_domain, parent, false))

    override fun onBindViewHolder(holder: DomainViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        // Listeners are set on every bind and capture the item bound now, so a recycled holder
        // reports its current portal, not an earlier one.
        holder.itemView.setOnClickListener { onAction(item, Action.Click) }
        holder.remove.setOnClickListener { onAction(item, Action.Remove) }
    }

    /**
     * Looks up both views once per holder, so binding does no view searches.
     */
    class DomainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R_2.id.domain_name)
        val remove: View = itemView.findViewById(R_2.id.remove_domain)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<DomainItem>() {
            // The same id means the same chip, moved or updated in place. Contents use
            // DomainItem's equals, so only a change it sees rebinds the chip.
            override fun areItemsTheSame(oldItem: DomainItem, newItem: DomainItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: DomainItem, newItem: DomainItem) = oldItem == newItem
        }
    }
}
