/*
 * Binds one rating material row. It picks a placeholder icon from the material or content type,
 * then shows either the backend image or the stub. It also sets the title, the completion date,
 * and the points text and color for the item's status, and dims inactive items. Tapping the row
 * sends the bound model to the presenter's onMaterialClick. Because holders are recycled, each
 * bind resets every view it may have changed before.
 */
package com.elberex.rating.screens.detalization.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialTypes
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.setImage
import com.elberex.rating.R_2
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.screens.detalization.DetalizationPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * Data is typed Any, but refreshState and the click handler cast it to RatingMaterialModel, so any
 * other type throws ClassCastException.
 */
class ItemHolder(
    view: View,
    presenter: DetalizationPresenter,
    private val timeHandler: TimeHandler) : ScreenViewHolder<Any, DetalizationPresenter >(
    view,
    presenter
) {

    private val imageView: ImageView = view.findViewById(R_2.id.detalization_image_icon)
    private val imageStub: ElberexImageComponentView = view.findViewById(R_2.id.image_stub)
    private val imageStubBg: ElberexImageComponentView = view.findViewById(R_2.id.image_stub_bg)
    private val title: TextView = view.findViewById(R_2.id.title)
    private val points: TextView = view.findViewById(R_2.id.points)
    private val date: TextView = view.findViewById(R_2.id.best_turn_date)
    private val statusIndicator: ImageView = view.findViewById(R_2.id.status_indicator)
    private val leftSideStatusView: View = view.findViewById(R_2.id.leftside_status_view)
    private val content: View = view.findViewById(R_2.id.content)
    /**
     * Both icon providers are resolved once per holder from the application assembly, not on each
     * bind.
     */
    private val materialIconProvider
            = BaseApp.getApplication().assembly
        .getInstance(MaterialIconProvider::class.java)
    private val contentIconProvider
            = BaseApp.getApplication().assembly
        .getInstance(ContentIconProvider::class.java)

    init {
        itemView.setOnClickListener {
            // Before the first bind actualData is null, so a tap does nothing.
            actualData?.also {
                this.presenter.onMaterialClick(it as RatingMaterialModel)
            }
        }
    }

    override fun refreshState(data: Any) {
        data as RatingMaterialModel
        // Иконка-заглушка
        when (data.type) {
            is RatingMaterialModel.Type.Content -> {
                // A "tests" item that is under checking gets the wide checking icon, and other
                // tests get the tests icon. Every other content type gets the icon keyed by its
                // own type string.
                if (data.type.type == "tests") {
                    imageStub.placeholder = (
                        if (data.status == StatusMaterial.ON_CHECKING) {
                            getDrawable(itemView.context, contentIconProvider.getIconWide("checking"))
                        } else {
                            getDrawable(itemView.context, contentIconProvider.getIcon("tests"))
                        }
                    )
                } else {
                    imageStub.placeholder = (
                        getDrawable(itemView.context, contentIconProvider.getIcon(data.type.type))
                    )
                }
            }
            is RatingMaterialModel.Type.Material -> {
                // Unsupported material types get a fixed stub drawable; supported ones get the
                // light icon for their type.
                if (MaterialTypes.isNotSupported(data.type.type)) {
                    imageStub.placeholder = (getDrawable(itemView.context, R_2.drawable.ic_stub_unsupported_material))
                } else {
                    imageStub.placeholder = (
                            getDrawable(itemView.context, materialIconProvider.getIconLight(data.type.type))
                    )
                }
            }
        }

        // Изображение из бэка
        imageStub.setImage(null as Image?)

        // INVISIBLE keeps the layout space of the hidden views, so the row size is the same with
        // or without a backend image.
        if (data.image != null) {
            imageView.setImage(data.image)
            imageStub.visibility = View.INVISIBLE
            imageStubBg.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
        } else {
            imageStub.visibility = View.VISIBLE
            imageStubBg.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
        }

        title.text = data.title

        // Only a positive completeDate is shown; zero or negative hides the date with GONE.
        if (data.completeDate > 0) {
            date.visibility = View.VISIBLE
            date.text = timeHandler.getFormattedDate(data.completeDate)
        } else {
            date.visibility = View.GONE
        }

        // Both markers are reset on every bind; only CHECKED and IN_PROGRESS turn them back on.
        statusIndicator.visibility = View.GONE
        leftSideStatusView.visibility = View.GONE

        when (data.status) {
            StatusMaterial.FAILURE -> {
                points.setTextColor(getColor(itemView.context, R_2.color.wrong))
                // The plural form depends on points. For example, 3 points picks the form for 3
                // and formats it with 3.
                points.text = itemView.context.resources.getQuantityString(R_2.plurals.common_point_number_text, data.points, data.points)
            }
            StatusMaterial.CHECKED -> {
                statusIndicator.setImageResource(R_2.drawable.ic_new_marker_small)
                statusIndicator.visibility = View.VISIBLE
                points.setTextColor(getColor(itemView.context, R_2.color.correct))
                // The plural form depends on maxPoints, and the text is formatted with points and
                // then maxPoints. For example, 7 and 10 give the form for 10, filled with 7 and
                // 10.
                points.text = itemView.context.resources.getQuantityString(R_2.plurals.common_point_number_fraction_column_text, data.maxPoints, data.points, data.maxPoints)
            }
            StatusMaterial.ON_CHECKING -> {
                // No number is shown while the result is under check, and the string and color
                // come from the core resources.
                points.text = itemView.context.getString(com.elberex.core.R_2.string.common_test_results_under_check_text)
                points.setTextColor(getColor(itemView.context, com.elberex.core.R_2.color.description_text))
            }
            // ASSIGNED and IN_PROGRESS both show the points that can be earned, based on
            // maxPoints. IN_PROGRESS also shows the left-side bar and the in-progress icon.
            StatusMaterial.ASSIGNED -> {
                points.setTextColor(getColor(itemView.context, R_2.color.section_text))
                points.text = itemView.context.resources.getQuantityString(R_2.plurals.achievements_rating_can_get_text, data.maxPoints, data.maxPoints)
            }
            StatusMaterial.IN_PROGRESS -> {
                leftSideStatusView.visibility = View.VISIBLE
                statusIndicator.setImageResource(R_2.drawable.ic_in_progress_with_border)
                statusIndicator.visibility = View.VISIBLE
                points.setTextColor(getColor(itemView.context, R_2.color.section_text))
                points.text = itemView.context.resources.getQuantityString(R_2.plurals.achievements_rating_can_get_text, data.maxPoints, data.maxPoints)
            }
            else -> {
                // Any other status shows the points fraction in the correct color, like CHECKED,
                // but with no marker.
                points.setTextColor(getColor(itemView.context, R_2.color.correct))
                points.text = itemView.context.resources.getQuantityString(R_2.plurals.common_point_number_fraction_column_text, data.maxPoints, data.points, data.maxPoints)
            }
        }
        // Alpha is set in both branches, so a recycled holder does not keep the 0.5 dimming from
        // an inactive item.
        if (!data.isActive){
            content.alpha = .5f
        } else {
            content.alpha = 1f
        }
    }

}
