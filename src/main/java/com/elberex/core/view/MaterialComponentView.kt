/*
 * A card view for one material. It fills a fixed layout with a title, info line, image, status
 * badges, progress, likes and views, favorite state and a trajectory marker. Data arrives in one
 * of three ways: a whole MaterialDataDs through setMaterial, a ComponentData map whose entries are
 * looked up by component class, or the single-purpose overrides the base class calls. Each child
 * view is looked up lazily on first use. statusContainer is a shared slot that the badge methods
 * clear and refill, so the order of addView calls is the order shown.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageStyleComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFeminitiveComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.MaterialDataDs
import com.elberex.core.data.MaterialDataTypeDs
import com.elberex.core.data.ShowFavoriteComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.dp
import com.elberex.core.gone
import java.util.Locale

class MaterialComponentView : AbstractMaterialComponentView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Supplies the layout resource whose ids every lazy lookup below expects to find.
     */
    override val viewLayoutId: Int
        get() = R_2.layout.material_view_ds

    override fun setTitleView(visibility: Int, text: String) {
        title.visibility = visibility
        title.text = text
    }

    /**
     * A null icon removes any leading drawable left over from an earlier call. The card can be
     * reused, so without this step a stale icon would stay next to new text.
     */
    override fun setInfoView(visibility: Int, text: String, icon: Int?) {
        info.visibility = visibility
        info.text = text
        if (icon != null) {
            val iconDrawable = ContextCompat.getDrawable(context, icon)
            info.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
            info.compoundDrawablePadding = dp(6f)
        } else {
            info.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * The counters show only when both ViewsComponent and LikeComponent are present. If either is
     * missing, the whole container is hidden. A liked value of 1 selects the filled heart, and any
     * other value selects the outline.
     */
    override fun setLikes(componentData: ComponentData) {
        val viewsComponent = componentData.data[ViewsComponent::class.java] as? ViewsComponent
        val likeComponent = componentData.data[LikeComponent::class.java] as? LikeComponent
        if (viewsComponent == null || likeComponent == null) {
            likesAndViewsContainer.visibility = GONE
        } else {
            viewsText.text = viewsComponent.views.toString()
            likesText.text = likeComponent?.likes.toString()
            if (likeComponent?.liked == 1) {
                likesIcon.setImageResource(R_2.drawable.ic_like_white_filled)
            } else {
                likesIcon.setImageResource(R_2.drawable.ic_like_white_outline)
            }
            likesAndViewsContainer.visibility = VISIBLE
        }
    }

    /**
     * Only an image style type of 1 gives the plain surface background with a visible divider. Any
     * other type, or a missing ImageStyleComponent, falls back to the stub surface with no
     * divider.
     */
    override fun setHeader(componentData: ComponentData) {
        val imageStyleComponent = componentData.data[ImageStyleComponent::class.java] as? ImageStyleComponent
        if (imageStyleComponent?.type == 1) {
            header.setBackgroundColor(ContextCompat.getColor(context, R_2.color.surface))
            headerDivider.visibility = VISIBLE
        } else {
            header.setBackgroundColor(ContextCompat.getColor(context, R_2.color.cardStubSurface))
            headerDivider.visibility = GONE
        }
        // INVISIBLE is used here rather than GONE, so the card keeps the space of the stacked-card
        // decoration whether or not the material is a trajectory.
        if (componentData.data[IsTrajectoryComponent::class.java] as? IsTrajectoryComponent != null) {
            bottomCards.visibility = VISIBLE
            trajectoryIcon.visibility = VISIBLE
        } else {
            bottomCards.visibility = INVISIBLE
            trajectoryIcon.visibility = INVISIBLE
        }
    }

    override fun showStatusStringWithCustomText(tag: StatusStringWithTextComponent?, componentData: ComponentData) {
    }

    /**
     * Appends a badge without clearing the container, so callers must clear it first if they want
     * only this badge. The text is lowercased with the default locale, and a non-null icon is
     * placed at the start with a 5dp gap.
     */
    override fun showStatusBadgeWithCustomText(tag: StatusBadgeWithTextComponent, componentData: ComponentData) {
        val view = inflateBadge(R_2.layout.status_text_view)
        statusContainer.addView(view)
        val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
        statusText.status = tag.status
        statusText.text = tag.text.toString().lowercase(Locale.getDefault())
        statusText.gravity = Gravity.CENTER_VERTICAL
        tag.icon?.let { icon ->
            statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, icon), null, null, null)
            statusText.compoundDrawablePadding = dp(5f)
        }
    }

    /**
     * tags must not be empty, because first() throws on an empty list. Only the constant with the
     * lowest enum ordinal is shown. For example, tags of ordinals 4 and 2 show the ordinal 2
     * status. The feminine flag picks the grammatical form of the status text.
     */
    override fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData) {
        val statusBadge = tags.sortedBy { it.ordinal }.first()
        val view = inflateBadge(R_2.layout.status_text_view)
        statusContainer.addView(view)
        val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
        statusText.setStringProvider(CommonResourcesStringProvider(context))
        statusText.status = statusBadge
        val isFeminitive: Boolean = componentData.contains(IsFeminitiveComponent)
        statusText.invalidateText(isFeminitive)
    }

    override fun setPassageStatus(success: Boolean) {
    }

    override fun clearStatusContainer() {
        statusContainer.removeAllViews()
    }

    override fun addBadgeToContainer(view: View, component: Any) {
        statusContainer.addView(view)
    }

    override fun setStateProgressBar(visibility: Int, progress: Int, max: Int) {
        progressMaterialsBar.visibility = visibility
        progressMaterialsBar.max = max
        progressMaterialsBar.progress = progress
    }

    override fun getBadgeContainer(): ViewGroup {
        return statusContainer
    }

    override fun hideStatusString() {
        info.gone()
    }

    /**
     * The decimal point is turned into a comma, so "4.5" shows as "4,5". isScoreMarked picks a
     * filled or an empty star at the start of the text.
     */
    override fun setAverageMarkView(visibility: Int, text: String, isScoreMarked: Boolean) {
        averageMark.visibility = visibility
        averageMark.text = text.replace(".", ",")
        if (isScoreMarked) {
            averageMark.setCompoundDrawablesWithIntrinsicBounds(R_2.drawable.ic_star_small_filled, 0, 0, 0)
        } else {
            averageMark.setCompoundDrawablesWithIntrinsicBounds(R_2.drawable.ic_star_small_empty, 0, 0, 0)
        }
    }

    /**
     * Each lookup runs findViewById once, on first access, and caches the result. Because of this,
     * these properties must not be read before the layout holding these ids is attached to this
     * view.
     */
    private val image by lazy { findViewById<ElberexImageComponentView>(R_2.id.image) }
    private val imageWide by lazy { findViewById<ElberexImageComponentView>(R_2.id.image_wide) }
    private val viewsText by lazy { findViewById<TextView>(R_2.id.views_text) }
    private val title by lazy { findViewById<TextView>(R_2.id.title) }
    private val info by lazy { findViewById<TextView>(R_2.id.info) }
    private val likesText by lazy { findViewById<TextView>(R_2.id.likes_text) }
    private val likesIcon by lazy { findViewById<ImageView>(R_2.id.likes_icon) }
    private val likesAndViewsContainer by lazy { findViewById<ViewGroup>(R_2.id.likes_and_views_container) }
    private val headerDivider by lazy { findViewById<View>(R_2.id.header_divider) }
    private val header by lazy { findViewById<FrameLayout>(R_2.id.header) }
    private val statusContainer by lazy { findViewById<LinearLayout>(R_2.id.status_container) }
    private val progressMaterialsBar by lazy { findViewById<ProgressBar>(R_2.id.progress_materials_bar) }
    private val averageMark by lazy { findViewById<TextView>(R_2.id.average_mark) }
    private val favoriteCardContainer by lazy { findViewById<ViewGroup>(R_2.id.favorite_card_container) }
    private val favoriteCardIcon by lazy { findViewById<AppCompatImageView>(R_2.id.favorite_card_icon) }
    private val bottomCards by lazy { findViewById<View>(R_2.id.bottom_cards) }
    private val trajectoryIcon by lazy { findViewById<View>(R_2.id.icon_trajectory) }

    /**
     * Fills the card from a complete material. It rebuilds statusContainer in a fixed order: the
     * status badge first, then the required flag, then the rating flag.
     */
    fun setMaterial(material: MaterialDataDs) {
        title.text = material.title
        info.text = material.info
        // NONE entries are dropped before sorting, so a list holding only NONE shows no status
        // badge.
        val statuses = material.statuses
            .filter { it != StatusMaterial.NONE }
            .toMutableList()
        // The container is cleared before anything is added, so calling setMaterial again on a
        // reused card does not pile up badges.
        statusContainer.removeAllViews()
        if (statuses.isNotEmpty()) {
            // Sorting by ordinal makes the badge shown the lowest-ordinal status, whatever order
            // the statuses arrive in.
            if (statuses.size > 1) statuses.sortBy { it.ordinal }
            val statusBadge = statuses.first()
            val onlySuccessOrFailure =
                material.statuses.contains(StatusMaterial.SUCCESS) || material.statuses.contains(StatusMaterial.FAILURE)
            val view = FrameLayout.inflate(context, R_2.layout.status_text_view, null)
            statusContainer.addView(view)
            val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
            statusText.setStringProvider(CommonResourcesStringProvider(context))
            statusText.status = statusBadge
            val isFeminitive: Boolean = material.flags.contains(IsFeminitiveComponent)
            statusText.invalidateText(isFeminitive)
        }
        if (material.flags.contains(IsNecessarilyComponent)) {
            val view = FrameLayout.inflate(context, R_2.layout.status_flag_necesserily_view, null)
            statusContainer.addView(view)
        }
        if (material.flags.contains(InRatingComponent)) {
            val view = FrameLayout.inflate(context, R_2.layout.status_flag_rating_view, null)
            statusContainer.addView(view)
        }

        // The bar is hidden by default and shown only for a positive count. A null progress gives
        // 0 and stays hidden. A count of 3 with a max of 10 shows the bar at 3 of 10.
        progressMaterialsBar.visibility = GONE
        if (material.progress?.count ?: 0 > 0) {
            progressMaterialsBar.visibility = VISIBLE
            progressMaterialsBar.max = material.progress?.max ?: 0
            progressMaterialsBar.progress = material.progress?.count ?: 0
        }

        // Likes and views appear only for VIDEO materials. If videoData is null, the container is
        // still shown, but its texts keep whatever they held before.
        if (material.type == MaterialDataTypeDs.VIDEO) {
            material.videoData?.let {
                viewsText.text = it.views.toString()
                likesText.text = it.likes.toString()
            }
            likesAndViewsContainer.visibility = VISIBLE
        } else {
            likesAndViewsContainer.visibility = GONE
        }
    }

    /**
     * The small image is used when the picture has any size, or whenever forTest is true, even
     * with a null picture. Otherwise the wide slot is shown with a null image, and setWideImage
     * hides the small one.
     */
    fun setImage(picture: Image?, forTest: Boolean) {
        if (picture?.hasAnySize() == true || forTest) {
            imageWide.visibility = GONE
            image.setImage(picture)
            image.visibility = VISIBLE
        } else {
            imageWide.visibility = VISIBLE
            setWideImage(null)
        }
    }

    override fun hideWideImage() {
        imageWide.visibility = GONE
    }

    override fun setImage(imageRes: Image?) {
        image.setImage(imageRes)
        image.visibility = VISIBLE
        hideWideImage()
    }

    /**
     * The parameter shadows the property, so this.image is needed to hide the small image view
     * rather than the argument.
     */
    override fun setWideImage(image: Image?) {
        imageWide.setImage(image)
        imageWide.visibility = VISIBLE
        this.image.visibility = GONE
    }

    /**
     * Only the placeholder of the small image changes. setPlaceholderWide sets the wide one
     * separately.
     */
    override fun setPlaceholder(placeholder: Int) {
        image.placeholder = ContextCompat.getDrawable(context, placeholder)
    }

    override fun setImageStyle(style: ElberexImageComponentView.Style) {
        image.setStyle(style)
    }

    override fun setAlphaImage(alpha: Float) {
    }

    override fun setPlaceholderWide(placeholder: Int) {
        imageWide.placeholder = ContextCompat.getDrawable(context, placeholder)
    }

    /**
     * The heart shows only when ShowFavoriteComponent is in the data. Its selected state then
     * simply reflects whether an IsFavoriteComponent entry exists.
     */
    override fun setIsFavorite(componentData: ComponentData) {
        if (ShowFavoriteComponent in componentData) {
            favoriteCardContainer.visibility = VISIBLE
            val isFavorite = componentData.data[IsFavoriteComponent::class.java] as? IsFavoriteComponent
            favoriteCardIcon.isSelected = isFavorite != null
        } else {
            favoriteCardContainer.visibility = GONE
        }
    }

    override fun setIsChecked(componentData: ComponentData) {
    }

    /**
     * Same outcome as the ComponentData overload, but driven by explicit flags. isFavorite is
     * ignored when showFavorite is false.
     */
    override fun setIsFavorite(showFavorite: Boolean, isFavorite: Boolean) {
        if (showFavorite) {
            favoriteCardContainer.visibility = VISIBLE
            favoriteCardIcon.isSelected = isFavorite
        } else {
            favoriteCardContainer.visibility = GONE
        }
    }

    override fun setName(name: String) {
        title.text = name
    }

    /**
     * The count text is updated even when the container is hidden, so a later show displays the
     * latest value.
     */
    override fun showLikes(show: Boolean, count: Int) {
        likesAndViewsContainer.visibility = if (show) VISIBLE else GONE
        likesText.text = count.toString()
    }

    /**
     * Mirrors the trajectory branch of setHeader, including INVISIBLE to keep the layout space.
     */
    override fun setMultipleContent(value: Boolean) {
        if (value) {
            bottomCards.visibility = VISIBLE
            trajectoryIcon.visibility = VISIBLE
        } else {
            bottomCards.visibility = INVISIBLE
            trajectoryIcon.visibility = INVISIBLE
        }
    }

    /**
     * Replaces every badge in statusContainer with the given list, shown in a fixed order of
     * kinds.
     */
    override fun setBadges(badges: List<Badge>) {
        statusContainer.removeAllViews()
        // sortedBy is stable, so badges of the same kind keep their input order. For example,
        // [Status, Deadline, Rating] is shown as Deadline, Rating, Status.
        badges
            .sortedBy { badge ->
                // Display order of the badge kinds
                when (badge) {
                    is Badge.Deadline -> 0
                    is Badge.Required -> 1
                    is Badge.Rating -> 2
                    is Badge.Status -> 3
                }
            }
            .forEach { badge ->
                val badgeView = when (badge) {
                    is Badge.Deadline -> {
                        // A deadline badge shows its date lowercased, with a clock icon 5dp before
                        // the text. Its text is set directly rather than through a string
                        // provider.
                        val view = inflateBadge(R_2.layout.status_text_view)
                        val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
                        statusText.status = badge.status
                        statusText.text = badge.date.lowercase()
                        statusText.gravity = Gravity.CENTER_VERTICAL
                        statusText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R_2.drawable.ic_clock), null, null, null)
                        statusText.compoundDrawablePadding = dp(5f)
                        view
                    }

                    is Badge.Status -> {
                        val view = inflateBadge(R_2.layout.status_text_view)
                        val statusText = view.findViewById<StatusTextView>(R_2.id.status_text)
                        // The string provider must be set before status and invalidateText,
                        // because the status text is built from it.
                        statusText.setStringProvider(CommonResourcesStringProvider(context))
                        statusText.status = badge.status
                        statusText.invalidateText(badge.isFemininity)
                        view
                    }

                    is Badge.Required -> {
                        // The required and rating flags are plain inflated layouts with no data
                        // bound to them.
                        FrameLayout.inflate(context, R_2.layout.status_flag_necesserily_view, null)
                    }

                    is Badge.Rating -> {
                        FrameLayout.inflate(context, R_2.layout.status_flag_rating_view, null)
                    }
                }

                // Adding inside forEach keeps the sorted order as the on-screen order in the
                // container.
                statusContainer.addView(badgeView)
            }
    }
}
