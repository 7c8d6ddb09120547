/*
 * Supplies indicator rows from a list of integer status codes, one per position, and each holder
 * renders its own code. setSize fills the list with zeros. setItems replaces the whole list and
 * refreshes every row. updateItem changes one code and redraws that row only when the code
 * actually differs.
 */
package com.elberex.certification.widgets

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.R_2
import com.elberex.core.inflate

class QuestionIndicatorAdapter : RecyclerView.Adapter<QuestionIndicatorHolder>() {

    private val items = mutableListOf<Int>()

    companion object {
        // Indicator status codes as used by QuestionIndicatorHolder
        val answered = arrayOf(-1, -2, -4)
        val correct = arrayOf(-1, -4, 0, -3)
        val hideAnswers = arrayOf(0, -4)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionIndicatorHolder {
        val itemView = parent.inflate(R_2.layout.item_question_indicator)
        return QuestionIndicatorHolder(itemView)
    }

    override fun getItemCount(): Int = items.count()

    override fun onBindViewHolder(holder: QuestionIndicatorHolder, position: Int) {
        holder.updateStatus(items[position])
    }

    /**
     * The list is copied into the adapter's own list, so later changes to newItems don't affect
     * it.
     */
    fun setItems(newItems: List<Int>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setSize(size: Int) {
        // For example, setSize(3) gives [0, 0, 0].
        val newItems = Array(size) { 0 }.toList()
        setItems(newItems)
    }

    fun updateItem(position: Int, status: Int) {
        // Positions at or past the end are ignored.
        if (items.count() > position) {
            val changed = items[position] != status
            items[position] = status
            if (changed)
                notifyItemChanged(position)
        }
    }
}
