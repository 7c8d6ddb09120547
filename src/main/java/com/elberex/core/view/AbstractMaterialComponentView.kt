package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.StatusBadgeWithTextComponent
import com.elberex.core.data.StatusStringWithTextComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent

/**
 * The card of a material in the lists. It inflates [viewLayoutId] into itself and fills it from
 * the material's components ([setMaterial]) or piece by piece (name, image, badges, ...); each
 * card layout decides how a piece looks.
 */
abstract class AbstractMaterialComponentView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The marks shown on a card: its passing status, its deadline, that it is required, that it
     * counts for the rating.
     */
    sealed class Badge {
        class Status(val status: StatusMaterial, val isFemininity: Boolean) : Badge()
        class Deadline(val status: StatusMaterial, val date: String) : Badge()
        class Required : Badge()
        class Rating : Badge()
    }

    abstract val viewLayoutId: Int

    /** The material last shown with [setMaterial]. */
    var material: ComponentData? = null
        private set

    init {
        LayoutInflater.from(context).inflate(viewLayoutId, this, true)
    }

    /** Fills the whole card from the material's components. */
    open fun setMaterial(componentData: ComponentData) {
        material = componentData
        setHeader(componentData)
        // The name: its title, an employee's name, or (materials with a passing date) its description.
        val title = (componentData.data[TitleComponent::class.java] as? TitleComponent)?.title
            ?: (componentData.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent)?.title
            ?: (componentData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        setTitleView(if (title.isNullOrEmpty()) View.GONE else View.VISIBLE, title.orEmpty())
        setImage((componentData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        setInfo(componentData)
        setLikes(componentData)
        setIsFavorite(componentData)
    }

    /** Shows the status line of the card: the badge with a custom text when there is one. */
    open fun setInfo(componentData: ComponentData) {
        clearStatusContainer()
        (componentData.data[StatusBadgeWithTextComponent::class.java] as? StatusBadgeWithTextComponent)?.let {
            showStatusBadgeWithCustomText(it, componentData)
        }
    }

    /** Inflates a badge layout for the badge container, without attaching it. */
    fun inflateBadge(layoutRes: Int): View =
        LayoutInflater.from(context).inflate(layoutRes, getBadgeContainer(), false)

    abstract fun setTitleView(visibility: Int, text: String)
    abstract fun setInfoView(visibility: Int, text: String, icon: Int?)
    abstract fun setHeader(componentData: ComponentData)
    abstract fun setLikes(componentData: ComponentData)
    abstract fun showLikes(show: Boolean, count: Int)
    abstract fun setIsFavorite(componentData: ComponentData)
    abstract fun setIsFavorite(showFavorite: Boolean, isFavorite: Boolean)
    abstract fun setIsChecked(componentData: ComponentData)
    abstract fun showStatusStringWithCustomText(tag: StatusStringWithTextComponent?, componentData: ComponentData)
    abstract fun showStatusBadgeWithCustomText(tag: StatusBadgeWithTextComponent, componentData: ComponentData)
    abstract fun showStatus(tags: List<StatusMaterial>, componentData: ComponentData)
    abstract fun hideStatusString()
    abstract fun setPassageStatus(success: Boolean)
    abstract fun clearStatusContainer()
    abstract fun addBadgeToContainer(view: View, component: Any)
    abstract fun getBadgeContainer(): ViewGroup
    abstract fun setStateProgressBar(visibility: Int, progress: Int = 0, max: Int = 100)
    abstract fun setAverageMarkView(visibility: Int, text: String, isScoreMarked: Boolean)
    abstract fun hideWideImage()
    abstract fun setImage(imageRes: Image?)
    abstract fun setWideImage(image: Image?)
    abstract fun setPlaceholder(placeholder: Int)
    abstract fun setPlaceholderWide(placeholder: Int)
    abstract fun setAlphaImage(alpha: Float)
    abstract fun setImageStyle(style: ElberexImageComponentView.Style)
    abstract fun setName(name: String)
    abstract fun setMultipleContent(value: Boolean)
    abstract fun setBadges(badges: List<Badge>)
}
