/*
 * Shows a user's profile as a RecyclerView of sections, where each section has a title and a list
 * of rows. submitData hands the sections to an AsyncListDiffer, which computes the changes and
 * updates this adapter. Binding reads from the differ's current list. Each view holder rebuilds
 * its row views every time it is bound. Row taps go through one callback built in
 * onCreateViewHolder, which calls the phone, email or group handler according to the row's type.
 */
package com.ixvator.orgstructure.ui.user_details

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.orgstructure.R_2
import com.ixvator.orgstructure.data.model.OrgStructureGroupModel

/**
 * Адаптер списка секций личной информации
 */
class OrgStructureUserInfoAdapter(
    private val onPhoneClick: (String) -> Unit,
    private val onEmailClick: (String) -> Unit,
    private val onGroupClick: (OrgStructureGroupModel) -> Unit
) : RecyclerView.Adapter<OrgStructureUserInfoAdapter.InfoGroupViewHolder>() {


    /**
     * Owns the displayed list and notifies this adapter of changes, comparing sections with
     * InfoGroupDiffer.
     */
    private val asyncList = AsyncListDiffer(this, InfoGroupDiffer())

    /**
     * The dispatch lambda ignores the holder argument. Taps on Name rows do nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoGroupViewHolder = InfoGroupViewHolder(
        LayoutInflater.from(parent.context).inflate(R_2.layout.item_org_structure_user_info_group, parent, false),
        { _, item ->
            when (item) {
                is InfoGroup.Item.Email -> onEmailClick(item.value)
                is InfoGroup.Item.Group -> onGroupClick(item.rootGroup)
                is InfoGroup.Item.Name -> {}
                is InfoGroup.Item.Phone -> onPhoneClick(item.value)
            }
        }
    )

    override fun getItemCount(): Int = asyncList.currentList.size

    override fun onBindViewHolder(holder: InfoGroupViewHolder, position: Int) {
        holder.bind(asyncList.currentList[position])
    }

    /**
     * The diff runs in the background, so currentList and getItemCount change only after it
     * finishes. A newer submission supersedes a pending one.
     */
    fun submitData(items: List<InfoGroup>) {
        asyncList.submitList(items)
    }

    sealed class InfoGroup(val items: List<Item>) {

        sealed class Item {

            class Name(val value: String) : Item()

            class Email(val value: String) : Item()

            class Phone(val value: String) : Item()

            /**
             * rootGroup supplies the row label and is the value passed on click. lastGroup
             * supplies only the value text.
             */
            class Group(val rootGroup: OrgStructureGroupModel, val lastGroup: OrgStructureGroupModel) : Item()

        }

        class Info(items: List<Item>) : InfoGroup(items)
        class Chief(items: List<Item>) : InfoGroup(items)
        class Groups(items: List<Item>) : InfoGroup(items)
    }

    class InfoGroupDiffer : DiffUtil.ItemCallback<InfoGroup>() {
        /**
         * Identity is the section subclass alone, so any old Chief matches any new Chief
         * regardless of its rows.
         */
        override fun areItemsTheSame(oldItem: InfoGroup, newItem: InfoGroup): Boolean =
            oldItem.javaClass == newItem.javaClass

        /**
         * Item subclasses do not override equals, so containsAll compares references. A rebuilt
         * Email("a") differs from an earlier Email("a"), and the section is rebound.
         */
        override fun areContentsTheSame(oldItem: InfoGroup, newItem: InfoGroup): Boolean =
            oldItem.items.size == newItem.items.size && oldItem.items.containsAll(newItem.items)
    }

    class InfoGroupViewHolder(
        view: View,
        private val onClick: (holder: InfoGroupViewHolder, item: InfoGroup.Item) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val title: TextView = view.findViewById(R_2.id.title)
        private val list: ViewGroup = view.findViewById(R_2.id.list)

        /**
         * A null section gives an empty title and no rows.
         */
        fun bind(item: InfoGroup?) {
            title.text = when (item) {
                is InfoGroup.Chief -> itemView.context.getString(R_2.string.profile_manager_title_text)
                is InfoGroup.Groups -> itemView.context.getString(R_2.string.profile_group_section_name_hint_text)
                is InfoGroup.Info -> itemView.context.getString(R_2.string.profile_personal_info_section_name_hint_text)
                null -> ""
            }
            // Holders are recycled, so without this step rows from an earlier binding would stay
            // and new rows would pile up after them.
            list.removeAllViews()
            val layoutInflater = LayoutInflater.from(itemView.context)
            // The lambda parameter shadows the section parameter, so item inside this block is the
            // row.
            item?.items?.forEach { item ->
                val itemView = inflateItem(layoutInflater, list)
                val name = itemView.findViewById<TextView>(R_2.id.title)
                val value = itemView.findViewById<TextView>(R_2.id.value)
                // Each row view captures its own row item, so the click reports exactly the tapped
                // row.
                itemView.setOnClickListener {
                    onClick(this, item)
                }
                when (item) {
                    is InfoGroup.Item.Email -> {
                        name.setText(R_2.string.profile_email_text)
                        value.text = actionText(item.value)
                    }
                    is InfoGroup.Item.Name -> {
                        name.setText(R_2.string.profile_personal_data_name_text)
                        value.text = item.value
                    }
                    is InfoGroup.Item.Phone -> {
                        name.setText(R_2.string.profile_phone_text)
                        value.text = actionText(item.value)
                    }
                    is InfoGroup.Item.Group -> {
                        name.text = item.rootGroup.name
                        value.text = item.lastGroup.name
                    }
                }
                list.addView(itemView)
            }
        }

        private fun inflateItem(layoutInflater: LayoutInflater, container: ViewGroup): View {
            return layoutInflater.inflate(R_2.layout.item_org_structure_user_info_item, container, false)
        }

        /**
         * The builder starts empty, so start is 0 and the colour span covers the whole text. The
         * result is copied into an immutable SpannedString and then into a SpannableString.
         */
        private fun actionText(text: String): Spannable {
            return SpannableStringBuilder().apply {
                val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R_2.color.secondary))
                val start = length
                append(text)
                // Inclusive start and exclusive end means text inserted at the start would take
                // the colour, while text appended at the end would not.
                setSpan(foregroundColorSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }.let(::SpannedString).let(SpannableString::valueOf)
        }

    }

}
