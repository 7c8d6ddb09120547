/*
 * Binds one favorite row and turns its taps into presenter calls. refreshState picks the image
 * layout from the type string: "team" rows show a round image in the stub view and reset the wide
 * view, and every other type hides the stub and loads the wide image. Both click listeners read
 * the row's data through getActualData at tap time, so they report what was last bound rather than
 * what existed when the holder was created.
 */
package com.elberex.profile.screens.favorites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.profile.R_2

class FavoriteListHolder(view: View, presenter: FavoriteMaterialsListPresenter) :
    ComponentHolder(view) {
    /**
     * Views are looked up on first access and then cached for the holder's lifetime.
     */
    private val favoriteActions: ImageView by lazy { itemView.findViewById(R_2.id.favorite_actions) }
    private val imageStub: ElberexImageComponentView by lazy { itemView.findViewById(R_2.id.image_stub) }
    private val imageWide: ElberexImageComponentView by lazy { itemView.findViewById(R_2.id.image_wide) }
    private val title: TextView by lazy { itemView.findViewById(R_2.id.title) }
    private val description: TextView by lazy { itemView.findViewById(R_2.id.description) }

    init {
        itemView.setOnClickListener {
            // Missing components fall back to id 0 and an empty type, while the timestamp stays
            // nullable.
            val id = getActualData().get<IdComponent>()?.id ?: 0
            val type = getActualData().get<TypeStringComponent>()?.type ?: ""
            val timeMs = getActualData().get<TimestampComponent>()?.timeMs
            val items = getActualData().get<ListComponent>()?.items ?: emptyList()
            // Maps each nested item's type to its id. Items sharing a type overwrite earlier ones,
            // so the last one wins, and untyped items collapse under the empty-string key.
            val data = mutableMapOf<String, Int>()
            items.forEach { item ->
                val itemType = item.get<TypeStringComponent>()?.type ?: ""
                val itemId = item.get<IdComponent>()?.id ?: 0
                data[itemType] = itemId
            }
            // The offline flag is only the presence of IsOfflineComponent in the data, not a value
            // read from it.
            presenter.onMaterialClick(id, type, data, timeMs, getActualData().contains(IsOfflineComponent))
        }
        favoriteActions.setOnClickListener {
            val id = getActualData().get<IdComponent>()?.id ?: 0
            val type = getActualData().get<TypeStringComponent>()?.type ?: ""
            val name = getActualData().get<TitleComponent>()?.title ?: ""
            val timeMs = getActualData().get<TimestampComponent>()?.timeMs
            val items = getActualData().get<ListComponent>()?.items ?: emptyList()
            // absoluteAdapterPosition is the row's position at tap time and may be
            // RecyclerView.NO_POSITION (-1) if the row is no longer bound to a position.
            presenter.onMaterialActionsClick(type, id, name, items, timeMs, absoluteAdapterPosition)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        val type = actualData.get<TypeStringComponent>()?.type ?: ""
        val info = actualData.get<InfoComponent>()?.info
        if (type == "team") {
            imageStub.setStyle(ElberexImageComponentView.Style.Circle)
        } else {
            imageStub.setStyle(ElberexImageComponentView.Style.Squad)
        }
        if (type == "team") {
            imageStub.visibility = View.VISIBLE
            imageStub.placeholder =
                actualData.get<ImageErrorComponent>()?.let {
                    ContextCompat.getDrawable(itemView.context, it.drawableRes)
                }
            imageStub.setImage(actualData.get<ImageComponent>()?.image)
            imageWide.placeholder = ContextCompat.getDrawable(itemView.context, R_2.drawable.bg_ic_stub)
            // The cast selects the Image? overload of setImage, so the wide view is cleared and
            // shows the stub placeholder set just above.
            imageWide.setImage(null as Image?)
        } else {
            imageStub.visibility = View.GONE
            imageWide.placeholder =
                actualData.get<ImageErrorComponent>()?.let {
                    ContextCompat.getDrawable(itemView.context, it.drawableRes)
                }
            imageWide.setImage(actualData.get<ImageComponent>()?.image)
        }
        title.text = actualData.get<TitleComponent>()?.title
        // InfoComponent text takes precedence; the description is used only when no info is
        // present.
        description.text = info ?: actualData.get<DescriptionComponent>()?.description
    }
}
