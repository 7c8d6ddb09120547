/*
 * Binds one gift item of the store list to its row. refreshState reads each component of the item
 * and sets the image, texts, marks and bookmark. The two click listeners hand the item to the
 * presenter; the bookmark passes ARGUMENT_FAVORITE so the favorite is toggled instead of the
 * details opening.
 */
package com.elberex.gift_store.screens.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.ErrorComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.PriceComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.gift_store.R_2
import com.elberex.gift_store.screens.main.ShopMainPresenter

/**
 * A gift of the store: image, name, price, stock, hit and end-date marks, and its bookmark.
 */
class ShopItemHolder(view: View, private val listener: OnComponentClickListener) : ComponentHolder(view) {

    private val image = view.findViewById<ElberexImageComponentView>(R_2.id.image)
    private val title = view.findViewById<TextView>(R_2.id.title)
    private val price = view.findViewById<TextView>(R_2.id.price)
    private val count = view.findViewById<TextView>(R_2.id.count)
    private val date = view.findViewById<TextView>(R_2.id.date)
    private val hit = view.findViewById<View>(R_2.id.hit)
    private val favorite = view.findViewById<ImageView>(R_2.id.favorite)

    init {
        // The listeners read actualData when clicked, not when the holder is built.
        view.setOnClickListener { listener.onComponentClick(actualData, null) }
        favorite.setOnClickListener {
            listener.onComponentClick(actualData, ShopMainPresenter.ARGUMENT_FAVORITE)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        image.setImage(actualData.get(ImageComponent::class.java)?.image)
        title.text = actualData.get(TitleComponent::class.java)?.title
        price.text = actualData.get(PriceComponent::class.java)?.text
        val error = actualData.get(ErrorComponent::class.java)
        // An error message, when the item has one, takes the place of the stock text.
        count.text = error?.message ?: actualData.get(CountComponent::class.java)?.text
        // Rows with no text are hidden instead of being left as blank space.
        count.isVisible = !count.text.isNullOrEmpty()
        date.text = actualData.get(StringDateComponent::class.java)?.date
        date.isVisible = !date.text.isNullOrEmpty()
        // The hit mark follows IsNewComponent.
        hit.isVisible = IsNewComponent in actualData
        // Both the selected state and the icon follow the favorite component, so a redraw after
        // switchFavorite updates both.
        favorite.isSelected = IsFavoriteComponent in actualData
        favorite.setImageResource(
            if (IsFavoriteComponent in actualData) R_2.drawable.ic_bookmark_active else R_2.drawable.ic_bookmark
        )
        // An item carrying an error is drawn at 55% opacity.
        itemView.alpha = if (error != null) 0.55f else 1f
    }
}
