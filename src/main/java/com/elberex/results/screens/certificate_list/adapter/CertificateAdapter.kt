/*
 * Flattens certificates into RecyclerView rows. setItems groups them by moduleId, sorts each group
 * by order and may put a title row before each group. The view type, the layout and the binding
 * all follow from whether a row holds a certificate. A title row appears only when there are
 * several modules, the group has at least minSectionCount certificates and the module title is not
 * empty. Tapping a certificate row passes that certificate to the listener.
 */
package com.elberex.results.screens.certificate_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.Certificate
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.R_2

/**
 * The certificates by module: a module's title above its certificates (in their order), each with
 * the date of its latest issue. A module with fewer than [minSectionCount] certificates gets no title.
 */
class CertificateAdapter(
    private val minSectionCount: Int,
    private val timeHandler: ElberexTimeHandler,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<CertificateAdapter.Holder>() {

    /** A row: a module title (certificate null) or a certificate. */
    private class Row(val title: String?, val certificate: Certificate?)

    private var rows: List<Row> = emptyList()

    fun setItems(items: List<Certificate>) {
        /**
         * groupBy keeps modules in the order of their first certificate, and each group holds at
         * least one certificate, so first() below always has an element.
         */
        val byModule = items.groupBy { it.moduleId }
        rows = byModule.values.flatMap { certificates ->
            val sorted = certificates.sortedBy { it.order }
            // The title comes from the first certificate after sorting. With two modules of 3 and
            // 1 certificates and minSectionCount 2, only the first module gets a title row.
            val title = sorted.first().moduleTitle
            (if (byModule.size > 1 && sorted.size >= minSectionCount && !title.isNullOrEmpty()) listOf(Row(title, null)) else emptyList()) +
                sorted.map { Row(null, it) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].certificate == null) TYPE_TITLE else TYPE_CERTIFICATE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(
            if (viewType == TYPE_TITLE) R_2.layout.item_results_certificate_section else R_2.layout.item_results_certificate,
            parent,
            false
        )
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val certificate = row.certificate
        if (certificate == null) {
            holder.title.text = row.title
            return
        }
        holder.title.text = certificate.name
        // The date shown is the newest in the certificate's list, and an empty list leaves the
        // date blank.
        val latest = certificate.certificateList.maxByOrNull { it.date }
        holder.date?.text = latest?.let { timeHandler.getDateWithYYYY(it.date) }.orEmpty()
        holder.itemView.setOnClickListener { listener.onItemClick(certificate) }
    }

    /**
     * Both layouts use this holder. date is nullable because findViewById returns null in a layout
     * without that view.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R_2.id.title)
        val date: TextView? = view.findViewById(R_2.id.date)
    }

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_CERTIFICATE = 1
    }
}
