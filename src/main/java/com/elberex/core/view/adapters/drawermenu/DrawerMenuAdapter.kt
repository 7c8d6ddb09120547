package com.elberex.core.view.adapters.drawermenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener

/**
 * The module rows of the side menu: each row shows the module's icon (its image, else its
 * drawable), its title and, when positive, its count of new items; the selected module's row is
 * highlighted. A tap hands the row to the listener with the argument "item".
 */
class DrawerMenuAdapter(private val listener: OnComponentClickListener) :
    RecyclerView.Adapter<DrawerMenuAdapter.ItemHolder>() {

    private val items = mutableListOf<ComponentData>()
    private var selected: ComponentData? = null

    /** The rows to show; the list is copied, so the caller may keep changing its own. */
    fun setItems(items: List<ComponentData>) {
        val copy = items.toList()
        this.items.clear()
        this.items.addAll(copy)
        notifyDataSetChanged()
    }

    fun setSelected(item: ComponentData) {
        selected = item
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.core_item_drawer_menu, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position], items[position] === selected)
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val icon: ElberexImageComponentView = view.findViewById(R.id.drawer_menu_item_icon)
        private val title: TextView = view.findViewById(R.id.drawer_menu_item_title)
        private val counter: TextView = view.findViewById(R.id.drawer_menu_item_counter)

        fun bind(item: ComponentData, isSelected: Boolean) {
            itemView.isActivated = isSelected
            title.text = item[TitleComponent::class.java]?.title.orEmpty()
            val image = item[ImageComponent::class.java]?.image
            val drawableRes = item[ImageErrorComponent::class.java]?.drawableRes ?: 0
            if (image != null) {
                if (drawableRes != 0) icon.setPlaceholderRes(drawableRes)
                icon.setImage(image)
            } else if (drawableRes != 0) {
                icon.setImage(drawableRes)
            }
            icon.visibility = if (image != null || drawableRes != 0) View.VISIBLE else View.INVISIBLE
            val count = item[IsNewCountComponent::class.java]?.count ?: 0
            counter.text = count.toString()
            counter.visibility = if (count > 0) View.VISIBLE else View.GONE
            itemView.setOnClickListener { listener.onComponentClick(item, "item") }
        }
    }
}
