/*
 * Renders one material row on top of AbstractMaterialComponentView's hooks, filling a title, a
 * comma-joined info line, a status marker, a trajectory icon and two images from ComponentData or
 * badge lists. Components are looked up in componentData.data by class, and usually the mere
 * presence of a component decides what is shown. The marker view is written by setIsChecked,
 * showStatus and setBadges, so whichever of these runs last decides its look. The hooks for likes,
 * favorites, marks and progress bars are left empty, so this view never draws those elements.
 */
package com.elberex.core.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.gone
import com.elberex.core.providers.StringProvider

open class MaterialListItemComponentView : AbstractMaterialComponentView {
    /**
     * Resolved from the application's assembly when the view is constructed and used only for the
     * required-label text in showStatusStringWithCustomText.
     */
    private val stringProvider: StringProvider =
        BaseApp.getApplication().getAssembly().getInstance(StringProvider::class.java)

    /**
     * Each view is looked up on first access, so none may be touched before the layout named by
     * viewLayoutId is inflated into this view; a missing id fails at that access because these
     * properties are non-null.
     */
    private val title: TextView by lazy { findViewById(R.id.title) }
    private val info: StatusTextView by lazy { findViewById(R.id.info) }
    private val isNew: View by lazy { findViewById(R.id.is_new) }
    private val statusContainer: LinearLayout by lazy { findViewById(R.id.status_container) }
    private val imageWide: ElberexImageComponentView by lazy { findViewById(R.id.image_wide) }
    private val image: ElberexImageComponentView by lazy { findViewById(R.id.image) }
    private val trajectoryIcon: View by lazy { findViewById(R.id.icon_trajectory) }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    override val viewLayoutId get() = R.layout.material_list_item_view_ds

    override fun setTitleView(visibility: Int, text: String) {
        title.visibility = visibility
        title.text = text
    }

    override fun setHeader(componentData: ComponentData) {
        (componentData.data.get(IsTrajectoryComponent::class.java) as? IsTrajectoryComponent).let {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when it is hidden.
            if (it != null) trajectoryIcon.visibility = View.VISIBLE
            else trajectoryIcon.visibility = View.INVISIBLE
        }
    }


    override fun setInfo(componentData: ComponentData) {
        super.setInfo(componentData)

        // Cases are checked in order: a status string, a required flag or a progress component
        // builds the combined line; a progress description is shown only when none of those is
        // present; otherwise the line is hidden. super.setInfo runs first, so anything it puts on
        // info can be overwritten here.
        when {
            (componentData.data.get(StatusStringWithTextComponent::class.java) as? StatusStringWithTextComponent) != null ||
                (componentData.data.get(IsNecessarilyComponent::class.java) as? IsNecessarilyComponent) != null ||
                (componentData.data.get(ProgressComponent::class.java) as? ProgressComponent) != null -> showStatusStringWithCustomText(
                componentData.data.get(StatusStringWithTextComponent::class.java) as? StatusStringWithTextComponent,
                componentData
            )

            (componentData.data.get(ProgressDescriptionComponent::class.java) as? ProgressDescriptionComponent) != null -> {
                (componentData.data.get(ProgressDescriptionComponent::class.java) as? ProgressDescriptionComponent)?.description?.let {
                    info.text = it
                    info.visibility = View.VISIBLE
                } ?: hideStatusString()
            }

            else -> hideStatusString()
        }
    }

    /**
     * color is a color resource id resolved through ContextCompat, not a packed ARGB value; when
     * it is null the text is returned without a span.
     */
    private fun getColorText(text: CharSequence, color: Int?) : CharSequence {
        return color?.let { colorInt ->
            SpannableStringBuilder().append(
                text, ForegroundColorSpan(ContextCompat.getColor(context, colorInt)), 0
            )
        } ?: text
    }

    override fun showStatusStringWithCustomText(
        tag: StatusStringWithTextComponent?,
        componentData: ComponentData
    ) {
        info.visibility = View.VISIBLE
        // Parts are collected in a fixed order (progress, tag text, then the required label) and
        // joined with ", "; for example progress 40 with a tag "Late" and a required flag gives
        // "40%, Late, " followed by the required string.
        val items = mutableListOf<CharSequence>()
        (componentData.data.get(ProgressComponent::class.java) as? ProgressComponent)?.let {
            items.add("${it.count.toInt()}%")
        }
        tag?.let {
            items.add(getColorText(it.text, it.color))
        }
        (componentData.data.get(IsNecessarilyComponent::class.java) as? IsNecessarilyComponent)?.let {
            // The required label reuses the tag's color, so without a tag it is shown uncolored.
            items.add(getColorText(stringProvider.getRequired(), tag?.color))
        }

        // Joining into a SpannableStringBuilder keeps each part's color span, which a plain String
        // would drop.
        val formattedText: CharSequence = items.joinTo(
            buffer = SpannableStringBuilder(),
            separator = ", "
        )
        info.text = formattedText
    }

    override fun hideStatusString() {
        info.visibility = View.GONE
    }

    override fun setLikes(componentData: ComponentData) {
    }

    override fun setIsFavorite(componentData: ComponentData) {
    }

    override fun showStatusBadgeWithCustomText(
        tag: StatusBadgeWithTextComponent,
        componentData: ComponentData
    ) {
    }

    override fun setIsChecked(componentData: ComponentData) {
        // Shows the new marker for checked items and hides it otherwise.
        if (componentData.contains(IsCheckedComponent)) {
            isNew.visibility = View.VISIBLE
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_new_marker)
        } else isNew.gone()
    }

    override fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData) {
        // The marker is made visible up front and hidden only in the final branch. Checks run by
        // priority: NEW or a checked component, then IN_PROGRESS, SUCCESS and FAILURE; for example
        // tags [SUCCESS, IN_PROGRESS] show the resume marker.
        isNew.visibility = View.VISIBLE
        if (tags.contains(StatusMaterial.NEW) || componentData.contains(IsCheckedComponent)) {
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_new_marker)
        } else if (tags.contains(StatusMaterial.IN_PROGRESS)) {
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_resume_marker)
        } else if (tags.contains(StatusMaterial.SUCCESS)) {
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_passed_marker)
        } else if (tags.contains(StatusMaterial.FAILURE)) {
            isNew.background = ContextCompat.getDrawable(context, R.drawable.ic_fail_marker)
        } else {
            isNew.visibility = View.GONE
        }
    }

    override fun showLikes(show: Boolean, count: Int) {
    }

    override fun setIsFavorite(showFavorite: Boolean, isFavorite: Boolean) {
    }

    override fun setAverageMarkView(visibility: Int, text: String, isScoreMarked: Boolean) {
    }

    override fun setInfoView(visibility: Int, text: String, icon: Int?) {
    }

    /**
     * Callers add badge views to the returned container; setBadges and clearStatusContainer empty
     * it.
     */
    override fun getBadgeContainer(): ViewGroup = statusContainer

    override fun addBadgeToContainer(view: View, component: Any) {

    }

    override fun clearStatusContainer() {
        statusContainer.removeAllViews()
    }

    override fun hideWideImage() {
        imageWide.visibility = View.GONE
    }

    override fun setImage(imageRes: Image?) {
        image.setImage(imageRes)
    }

    override fun setWideImage(image: Image?) {
        imageWide.setImage(image)
        imageWide.visibility = View.VISIBLE
    }

    override fun setPlaceholder(placeholder: Int) {

    }

    override fun setAlphaImage(alpha: Float) {
    }

    override fun setImageStyle(style: ElberexImageComponentView.Style) {
        image.setStyle(style)
    }

    override fun setName(name: String) {
        title.text = name
    }

    override fun setPassageStatus(success: Boolean) {
    }

    override fun setMultipleContent(value: Boolean) {
        if (value) {
            trajectoryIcon.visibility = View.VISIBLE
        } else {
            trajectoryIcon.visibility = View.INVISIBLE
        }
    }

    override fun setStateProgressBar(visibility: Int, progress: Int, max: Int) {
    }

    override fun setBadges(badges: List<Badge>) {
        // Clearing and hiding first makes each call start from a blank row, so the marker stays
        // hidden unless a Status badge maps to a drawable.
        statusContainer.removeAllViews()
        isNew.visibility = View.GONE
        var status: StatusMaterial? = null
        // Info line parts: deadline date at 0, compulsory label at 2
        val texts = arrayOfNulls<String?>(3)
        // sortedBy is stable and places Status badges last, so the marker is set after all text
        // parts, and among several Status badges the last one with a drawable wins.
        badges.sortedBy { badge ->
            when (badge) {
                is Badge.Deadline -> 0
                is Badge.Rating -> 1
                is Badge.Required -> 2
                is Badge.Status -> 3
            }
        }.forEach { badge ->
            when (badge) {
                is Badge.Status -> {
                    val backgroundRes = when (badge.status) {
                        StatusMaterial.NEW,
                        StatusMaterial.CHECKED -> R.drawable.ic_new_marker

                        StatusMaterial.IN_PROGRESS -> R.drawable.ic_resume_marker
                        StatusMaterial.SUCCESS -> R.drawable.ic_passed_marker
                        StatusMaterial.FAILURE -> R.drawable.ic_fail_marker
                        else -> null
                    }
                    // A status without a drawable leaves any marker set by an earlier Status badge
                    // untouched.
                    backgroundRes?.let {
                        isNew.visibility = View.VISIBLE
                        isNew.background = ContextCompat.getDrawable(context, it)
                    }
                }

                is Badge.Rating -> {

                }

                is Badge.Deadline -> {
                    texts[0] = badge.date
                    // With several Deadline badges, the date and status of the last one are kept.
                    status = badge.status
                }

                is Badge.Required -> {
                    texts[2] = context.getString(R.string.common_is_compulsory_text)
                }
            }
        }

        // status stays null when no Deadline badge is present, and the info line is made visible
        // even when no text part was collected, which leaves it empty.
        info.setStatus(status)
        info.text = texts.filterNotNull().joinToString(", ")
        info.visibility = View.VISIBLE
    }

    override fun setPlaceholderWide(placeholder: Int) {
        imageWide.placeholder = ContextCompat.getDrawable(context, placeholder)
    }
}
