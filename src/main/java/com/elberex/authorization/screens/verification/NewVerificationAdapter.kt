/*
 * Shows a list of VerificationModel rows as one of three holders chosen by formType, and sends
 * user actions to one OnItemClickListener. setData copies the list and rebinds everything. Each
 * holder keeps the model it was bound to, and typing writes straight into that model before
 * reporting it, so items reflects what the user has typed. A dropdown field takes no keyboard
 * focus and reports "click" instead.
 */
package com.elberex.authorization.screens.verification

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.VerificationModel

/**
 * The rows of a verification step ([VerificationModel]): titles, input fields (a dropdown field
 * opens its choice on a tap) and the skip button. Typing updates the row's input and reports
 * "update"; taps report "click".
 */
class NewVerificationAdapter(
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NewVerificationAdapter.Holder>() {

    /**
     * Owned by the adapter; items exposes this same list, not a copy.
     */
    private val data = mutableListOf<VerificationModel>()

    val items: List<VerificationModel> get() = data

    fun setData(items: List<VerificationModel>) {
        // Passing items back (the same list object) would clear it before copying it, so the
        // identity check then only rebinds. Any other list is copied.
        if (items !== data) {
            data.clear()
            data.addAll(items)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    /**
     * Maps formType to a view type: "text_input" to an input, "skip_btn" and "btn" to the button,
     * and everything else, "title" included, to a title row.
     */
    override fun getItemViewType(position: Int): Int = when (data[position].formType) {
        "text_input" -> TYPE_INPUT
        "skip_btn", "btn" -> TYPE_BUTTON
        else -> TYPE_TITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_INPUT -> InputHolder(inflater.inflate(R_2.layout.item_verification_text_input, parent, false))
            TYPE_BUTTON -> ButtonHolder(inflater.inflate(R_2.layout.item_verification_skip_button, parent, false))
            else -> TitleHolder(inflater.inflate(R_2.layout.item_verification_title, parent, false))
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(data[position])
    }

    abstract class Holder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: VerificationModel)
    }

    private class TitleHolder(view: View) : Holder(view) {
        private val title: TextView = view.findViewById(R_2.id.title)
        private val subtitle: TextView = view.findViewById(R_2.id.subtitle)

        override fun bind(item: VerificationModel) {
            title.text = item.description
            subtitle.text = item.hint
            // An empty hint hides the subtitle entirely instead of leaving a blank line.
            subtitle.visibility = if (item.hint.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private inner class InputHolder(view: View) : Holder(view) {
        private val input: EditText = view.findViewById(R_2.id.input)
        private val error: TextView = view.findViewById(R_2.id.error_text)
        private var item: VerificationModel? = null

        init {
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    val current = item ?: return
                    val text = s?.toString().orEmpty()
                    // Only a real change is stored and reported; text equal to the stored input is
                    // silent.
                    if (current.input != text) {
                        current.input = text
                        listener.onItemClick(current, "update")
                    }
                }
            })
            // A tap is reported only on dropdown fields; on other fields it does nothing here.
            input.setOnClickListener { item?.takeIf { it.inputType == "dropdown" }?.let { listener.onItemClick(it, "click") } }
        }

        override fun bind(item: VerificationModel) {
            // Cleared first so that the setText below, which fires the watcher, neither writes
            // into the new item nor reports it. The item is set back as the last step.
            this.item = null
            input.hint = item.description
            val isDropDown = item.inputType == "dropdown"
            // A dropdown field can't take focus, so no keyboard shows and its text changes only
            // through the data.
            input.isFocusable = !isDropDown
            input.isFocusableInTouchMode = !isDropDown
            input.inputType = when (item.inputType) {
                "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                "phone" -> InputType.TYPE_CLASS_PHONE
                "code" -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT
            }
            if (input.text.toString() != item.input) input.setText(item.input)
            error.text = item.hint
            // The hint doubles as the error text and shows only when hasError is set and the hint
            // is not empty.
            error.visibility = if (item.hasError && item.hint.isNotEmpty()) View.VISIBLE else View.GONE
            input.isActivated = item.hasError
            this.item = item
        }
    }

    private inner class ButtonHolder(view: View) : Holder(view) {
        private val button: TextView = view.findViewById(R_2.id.skip_button)
        private var item: VerificationModel? = null

        init {
            button.setOnClickListener { item?.let { listener.onItemClick(it, "click") } }
        }

        override fun bind(item: VerificationModel) {
            this.item = item
            // An empty description keeps the label the layout already has.
            if (item.description.isNotEmpty()) button.text = item.description
        }
    }

    /**
     * The actions sent from this adapter are "update" for typed text and "click" for a dropdown
     * tap or the button.
     */
    interface OnItemClickListener {
        fun onItemClick(item: VerificationModel, action: String)
    }

    private companion object {
        const val TYPE_TITLE = 1
        const val TYPE_INPUT = 2
        const val TYPE_BUTTON = 3
    }
}
